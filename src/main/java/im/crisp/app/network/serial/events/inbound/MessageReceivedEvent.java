/*
 * Message event for "message:received". Its public constructor takes the message data and then
 * sets the event name, which the parent leaves unset.
 */
package im.crisp.app.network.serial.events.inbound;

import androidx.annotation.NonNull;

import im.crisp.app.network.serial.data.message.CrispAPIMessageData;

public final class MessageReceivedEvent extends MessageEvent {
    public static final String EVENT_NAME = "message:received";

    public MessageReceivedEvent(@NonNull CrispAPIMessageData data) {
        super(data);

        eventName = EVENT_NAME;
    }
}
