/*
 * Wraps one message data object shared by the message events. Unlike most events here, the message
 * comes in through the constructor and is final, so it cannot change after creation.
 */
package im.crisp.app.network.serial.events.inbound;

import androidx.annotation.NonNull;

import im.crisp.app.network.serial.data.message.CrispAPIMessageData;
import im.crisp.app.network.serial.events.InboundEvent;

public abstract class MessageEvent extends InboundEvent {
    @NonNull
    private final CrispAPIMessageData message;

    protected MessageEvent(@NonNull CrispAPIMessageData message) {
        super();

        this.message = message;
    }

    @NonNull
    public final CrispAPIMessageData getMessage() {
        return message;
    }
}
