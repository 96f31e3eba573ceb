/*
 * Records the fromSpaceKey flag given at construction in a final field; isFromSpaceKey reads it
 * back unchanged.
 */
package im.crisp.app.network.bus.input;

import im.crisp.app.network.bus.BusEvent;

public final class InputSelectionPressedEvent extends BusEvent {

    private final boolean fromSpaceKey;

    public InputSelectionPressedEvent(boolean fromSpaceKey) {
        this.fromSpaceKey = fromSpaceKey;
    }

    public final boolean isFromSpaceKey() {
        return fromSpaceKey;
    }

}
