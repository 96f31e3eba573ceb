/*
 * Event carrying one message data object whose details are to be shown, held unchanged from
 * construction.
 */
package im.crisp.app.network.bus;

import im.crisp.app.network.serial.data.message.CrispAPIMessageData;

public final class ShowMessageDetailsEvent extends BusEvent {
    private final CrispAPIMessageData message;

    public ShowMessageDetailsEvent(CrispAPIMessageData message) {
        this.message = message;
    }

    public CrispAPIMessageData getMessage() {
        return message;
    }
}
