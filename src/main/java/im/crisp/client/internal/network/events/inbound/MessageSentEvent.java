/*
 * Inbound message:sent event that adds only its event name to MessageEvent's fields.
 * fromChatMessage copies a ChatMessage's ten getters into a new event, the reverse of
 * toChatMessage, so an existing message can be turned back into a sent event.
 */
package im.crisp.client.internal.network.events.inbound;

import androidx.annotation.NonNull;

import im.crisp.client.internal.data.ChatMessage;
import im.crisp.client.internal.data.Participant;
import im.crisp.client.internal.data.Preview;
import im.crisp.client.internal.data.content.Content;

import java.util.Date;
import java.util.List;

public final class MessageSentEvent extends MessageEvent {

    public static final String EVENT_NAME = "message:sent";

    public MessageSentEvent(Content content, long fingerprint, ChatMessage.From from,
                            boolean isMe, ChatMessage.Origin origin, List<Preview> preview,
                            Date timestamp, ChatMessage.Type type, boolean read, Participant user) {

        super(content, fingerprint, from, isMe, origin, preview, timestamp, type, read, user);
        // Set after super because the superclass constructor must run first; being transient, the
        // name is not serialized.
        super.eventName = EVENT_NAME;
    }

    public static MessageSentEvent fromChatMessage(@NonNull ChatMessage message) {
        return new MessageSentEvent(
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
