/*
 * Wraps one ConversationInputFragment.Mode value in a final field set at construction;
 * getInputMode hands it back, null included, since nothing is checked.
 */
package im.crisp.app.network.bus.input;

import im.crisp.app.network.bus.BusEvent;
import im.crisp.app.ui.fragments.ConversationInputFragment;

public final class InputModeChangedEvent extends BusEvent {

    private final ConversationInputFragment.Mode inputMode;

    public InputModeChangedEvent(ConversationInputFragment.Mode mode) {
        this.inputMode = mode;
    }

    public final ConversationInputFragment.Mode getInputMode() {
        return inputMode;
    }

}
