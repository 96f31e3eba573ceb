/*
 * Message event for "message:send", built from the given message data; the name is set after the
 * parent constructor runs.
 */
package im.crisp.app.network.serial.events.inbound;

import androidx.annotation.NonNull;

import im.crisp.app.network.serial.data.message.CrispAPIMessageData;

public final class MessageSendEvent extends MessageEvent {
    public static final String EVENT_NAME = "message:send";

    public MessageSendEvent(@NonNull CrispAPIMessageData data) {
        super(data);

        eventName = EVENT_NAME;
    }
}
