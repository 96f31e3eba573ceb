/*
 * Compose event without a user, which converts itself into a visitor compose object.
 */
package im.crisp.app.network.serial.events.inbound;

import androidx.annotation.NonNull;

import im.crisp.app.network.serial.data.conversation.CrispAPIConversationCompose;

public final class MessageComposeSendEvent extends MessageComposeEvent {
    public static final String EVENT_NAME = "message:compose:send";

    private MessageComposeSendEvent() {
        super();

        eventName = EVENT_NAME;
    }

    /**
     * Uses the same timestamp fallback as the receive variant: epoch milliseconds, or the current
     * time if none arrived.
     */
    @NonNull
    public final CrispAPIConversationCompose.Visitor toVisitor() {
        return new CrispAPIConversationCompose.Visitor(type, excerpt, timestamp != null ? timestamp.getTime() : System.currentTimeMillis());
    }
}
