/*
 * Carries one message object, stored once at construction and returned as is by getMessage; this
 * class does no translation work itself.
 */
package im.crisp.app.network.bus.message;

import im.crisp.app.network.bus.BusEvent;
import im.crisp.app.network.serial.data.message.CrispAPIMessageData;

public final class MessageTranslatedEvent extends BusEvent {

    private final CrispAPIMessageData message;

    public MessageTranslatedEvent(CrispAPIMessageData message) {
        this.message = message;
    }

    public final CrispAPIMessageData getMessage() {
        return this.message;
    }

}
