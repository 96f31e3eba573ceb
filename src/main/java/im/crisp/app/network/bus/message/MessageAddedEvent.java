/*
 * Wraps one message object in a BusEvent subclass; the reference is stored once and returned by
 * getMessage without any null check.
 */
package im.crisp.app.network.bus.message;

import im.crisp.app.network.bus.BusEvent;
import im.crisp.app.network.serial.data.message.CrispAPIMessageData;

public final class MessageAddedEvent extends BusEvent {

    private final CrispAPIMessageData message;

    public MessageAddedEvent(CrispAPIMessageData message) {
        this.message = message;
    }

    public final CrispAPIMessageData getMessage() {
        return message;
    }

}
