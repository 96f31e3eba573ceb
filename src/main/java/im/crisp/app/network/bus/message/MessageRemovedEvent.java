/*
 * Holds a single message in a final field set by the constructor; getMessage returns that same
 * reference, null included.
 */
package im.crisp.app.network.bus.message;

import im.crisp.app.network.bus.BusEvent;
import im.crisp.app.network.serial.data.message.CrispAPIMessageData;

public final class MessageRemovedEvent extends BusEvent {

    private final CrispAPIMessageData message;

    public MessageRemovedEvent(CrispAPIMessageData message) {
        this.message = message;
    }

    public CrispAPIMessageData getMessage() {
        return message;
    }
}
