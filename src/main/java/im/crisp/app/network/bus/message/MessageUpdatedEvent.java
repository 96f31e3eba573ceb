/*
 * Wraps a single message in a final field; getMessage returns the stored reference unchanged, and
 * a null message is stored without checks.
 */
package im.crisp.app.network.bus.message;

import im.crisp.app.network.bus.BusEvent;
import im.crisp.app.network.serial.data.message.CrispAPIMessageData;

public final class MessageUpdatedEvent extends BusEvent {

    private final CrispAPIMessageData message;

    public MessageUpdatedEvent(CrispAPIMessageData message) {
        this.message = message;
    }

    public final CrispAPIMessageData getMessage() {
        return message;
    }
}
