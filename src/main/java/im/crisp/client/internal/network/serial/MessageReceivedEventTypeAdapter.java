/*
 * Supplies the message:received event name and builds a MessageReceivedEvent from the fields that
 * MessageTypeAdapter parses. Received messages therefore go through the same common parsing as
 * other message types.
 */
package im.crisp.client.internal.network.serial;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import im.crisp.client.internal.data.ChatMessage;
import im.crisp.client.internal.data.Participant;
import im.crisp.client.internal.data.Preview;
import im.crisp.client.internal.data.content.Content;
import im.crisp.client.internal.network.events.inbound.MessageReceivedEvent;

import java.util.Date;
import java.util.List;

public final class MessageReceivedEventTypeAdapter extends MessageTypeAdapter<MessageReceivedEvent> {

    {
        eventName = "message:received";
    }

    @NonNull
    @Override
    protected MessageReceivedEvent instantiate(@NonNull Content content, long timestamp, @NonNull ChatMessage.From from, boolean read, @Nullable ChatMessage.Origin origin, @Nullable List<Preview> previews, @Nullable Date updated, @NonNull ChatMessage.Type type, boolean mine, @Nullable Participant participant, boolean accepted) {
        // The event constructor takes the same values as ChatMessage's constructor except
        // accepted, which is not passed on.
        return new MessageReceivedEvent(content, timestamp, from, read, origin, previews, updated, type, mine, participant);
    }

}
