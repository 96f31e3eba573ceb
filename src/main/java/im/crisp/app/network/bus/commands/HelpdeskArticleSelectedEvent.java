/*
 * Pairs a BusEvent with one helpdesk article given to the constructor; getArticle returns that
 * same reference, and null is stored as is because nothing is checked.
 */
package im.crisp.app.network.bus.commands;

import im.crisp.app.network.bus.BusEvent;
import im.crisp.app.network.serial.data.helpdesk.CrispAPIHelpdeskArticleData;

public final class HelpdeskArticleSelectedEvent extends BusEvent {

    private final CrispAPIHelpdeskArticleData selectedArticle;

    public HelpdeskArticleSelectedEvent(CrispAPIHelpdeskArticleData article) {
        this.selectedArticle = article;
    }

    public final CrispAPIHelpdeskArticleData getArticle() {
        return this.selectedArticle;
    }
}
