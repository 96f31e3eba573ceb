package im.crisp.client.internal.network.events.inbound;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.internal.network.events.InboundEvent;

import java.util.Date;

/**
 * Typing indicator for the other side of the conversation.
 */
public class ComposeReceivedEvent extends InboundEvent {

    public static final String EVENT_NAME = "message:compose:received";

    @SerializedName("timestamp")
    private Date timestamp;

    @SerializedName("type")
    private Type type;

    private ComposeReceivedEvent() {
        super.eventName = EVENT_NAME;
    }

    /**
     * This mockup function returns an event that assume that "composer" is started.
     */
    public static ComposeReceivedEvent mockup() {
        ComposeReceivedEvent mock = new ComposeReceivedEvent();
        mock.timestamp = new Date();
        mock.type = Type.START;
        return mock;
    }

    /**
     * Retrieves whether composer type is 'start' or 'stop'.
     * <p>
     * Type is 'stop' when no type was received.
     * </p>
     *
     * @return {@link Type#START} or {@link Type#STOP}.
     */
    @NonNull
    public final Type getType() {
        // A missing or unknown type string deserializes as null and is treated as STOP, so the
        // indicator hides.
        return type == null ? Type.STOP : type;
    }

    /**
     * Describes composer type.
     */
    public enum Type {
        @SerializedName("start")
        START,
        @SerializedName("stop")
        STOP
    }
}
