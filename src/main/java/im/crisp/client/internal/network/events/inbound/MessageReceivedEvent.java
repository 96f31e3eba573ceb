/*
 * Inbound message:received event that adds only its event name to MessageEvent's fields.
 * fromChatMessage runs the reverse of toChatMessage, copying a ChatMessage's ten getters into a
 * new event so a stored message can be emitted again as a received event.
 */
package im.crisp.client.internal.network.events.inbound;

import androidx.annotation.NonNull;

import im.crisp.client.internal.data.ChatMessage;
import im.crisp.client.internal.data.Participant;
import im.crisp.client.internal.data.Preview;
import im.crisp.client.internal.data.content.Content;

import java.util.Date;
import java.util.List;

public final class MessageReceivedEvent extends MessageEvent {

    public static final String EVENT_NAME = "message:received";

    public MessageReceivedEvent(Content content, long fingerprint, ChatMessage.From from,
                                boolean isMe, ChatMessage.Origin origin, List<Preview> preview,
                                Date timestamp, ChatMessage.Type type, boolean read, Participant user) {

        super(content, fingerprint, from, isMe, origin, preview, timestamp, type, read, user);
        // eventName is transient in Event, so Gson never writes it; it only tags the object in
        // memory and has to be set after the super call.
        super.eventName = EVENT_NAME;
    }

    public static MessageReceivedEvent fromChatMessage(@NonNull ChatMessage message) {
        return new MessageReceivedEvent(
                message.getContent(),
                message.getFingerprint(),
                message.getFrom(),
                message.isMe(),
                message.getOrigin(),
                message.getPreviews(),
                message.getTimestamp(),
                message.getType(),
                message.isRead(),
                message.getUser()
        );
    }
}
