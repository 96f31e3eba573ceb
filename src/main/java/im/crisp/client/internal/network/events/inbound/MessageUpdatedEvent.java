/*
 * Server notice that a message's content changed, keyed by its fingerprint. Unlike MessageEvent it
 * carries only content and fingerprint, and fromChatMessage builds one from an existing
 * ChatMessage by taking just those two values.
 */
package im.crisp.client.internal.network.events.inbound;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.internal.data.ChatMessage;
import im.crisp.client.internal.data.content.Content;
import im.crisp.client.internal.network.events.InboundEvent;

public final class MessageUpdatedEvent extends InboundEvent {

    public static final String CONTENT_FIELD = "content";

    public static final String EVENT_NAME = "message:updated";

    public static final String FINGERPRINT_FIELD = "fingerprint";

    @SerializedName(CONTENT_FIELD)
    private Content content;

    @SerializedName(FINGERPRINT_FIELD)
    private long fingerprint;

    public MessageUpdatedEvent() {
        super.eventName = EVENT_NAME;
    }

    public MessageUpdatedEvent(long fingerprint, Content content) {
        // Delegates to the no-arg constructor so the event name is set the same way for both ways
        // of building the event.
        this();
        this.content = content;
        this.fingerprint = fingerprint;
    }

    public static MessageUpdatedEvent fromChatMessage(@NonNull ChatMessage message) {
        return new MessageUpdatedEvent(message.getFingerprint(), message.getContent());
    }

    public Content getContent() {
        return content;
    }

    public long getFingerprint() {
        return fingerprint;
    }
}
