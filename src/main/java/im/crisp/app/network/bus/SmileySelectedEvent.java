/*
 * Event carrying one selected CrispSmiley, stored at construction and returned by getSmiley.
 */
package im.crisp.app.network.bus;

import im.crisp.common.markdown.smiley.CrispSmiley;

public final class SmileySelectedEvent extends BusEvent {
    private final CrispSmiley smiley;

    public SmileySelectedEvent(CrispSmiley smiley) {
        this.smiley = smiley;
    }

    public CrispSmiley getSmiley() {
        return smiley;
    }
}
