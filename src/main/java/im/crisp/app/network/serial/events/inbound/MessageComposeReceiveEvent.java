/*
 * Compose event that also carries a user, and converts itself into an operator compose object.
 */
package im.crisp.app.network.serial.events.inbound;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import im.crisp.app.network.serial.data.conversation.CrispAPIConversationCompose;

public final class MessageComposeReceiveEvent extends MessageComposeEvent {
    public static final String EVENT_NAME = "message:compose:receive";

    @Nullable
    private CrispAPIConversationCompose.Operator.User user;

    private MessageComposeReceiveEvent() {
        super();

        eventName = EVENT_NAME;
    }

    /**
     * The timestamp becomes epoch milliseconds, or the current time when none arrived. The user is
     * passed on even when it is null.
     */
    @NonNull
    public final CrispAPIConversationCompose.Operator toOperator() {
        return new CrispAPIConversationCompose.Operator(type, excerpt, timestamp != null ? timestamp.getTime() : System.currentTimeMillis(), user);
    }
}
