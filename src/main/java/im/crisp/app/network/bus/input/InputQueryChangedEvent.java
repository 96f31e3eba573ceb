/*
 * Pairs an input mode with a query string. Both are final and set together by the only
 * constructor, so the query always stays with the mode it was passed with. Neither is checked for
 * null or empty.
 */
package im.crisp.app.network.bus.input;

import im.crisp.app.network.bus.BusEvent;
import im.crisp.app.ui.fragments.ConversationInputFragment;

public final class InputQueryChangedEvent extends BusEvent {

    private final ConversationInputFragment.Mode mode;
    private final String query;

    public InputQueryChangedEvent(ConversationInputFragment.Mode mode, String query) {
        this.mode = mode;
        this.query = query;
    }

    public final ConversationInputFragment.Mode getMode() {
        return this.mode;
    }

    public final String getQuery() {
        return this.query;
    }

}
