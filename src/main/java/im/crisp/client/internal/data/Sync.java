/*
 * Carries a sync payload of chat messages and a compose event read from JSON; getMessages filters
 * through ChatMessage.removeNullMessages on every call, or returns an empty list when the key was
 * absent.
 */
package im.crisp.client.internal.data;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.internal.network.events.inbound.ComposeReceivedEvent;

import java.util.Collections;
import java.util.List;

public final class Sync {

    @SerializedName("messages")
    private List<ChatMessage> messages;

    @SerializedName("compose")
    private ComposeReceivedEvent compose;

    public List<ChatMessage> getMessages() {
        return this.messages != null ? ChatMessage.removeNullMessages(this.messages) : Collections.emptyList();
    }

    public ComposeReceivedEvent getCompose() {
        return compose;
    }

    public void ignoreUnsupportedMessages() {
        if (this.messages != null) {
            // Stores the filtered list back, so later getMessages calls work on the already
            // filtered list; a null list stays null.
            this.messages = ChatMessage.removeNullMessages(this.messages);
        }
    }

    public void mockupCompose() {
        this.compose = ComposeReceivedEvent.mockup();
    }
}
