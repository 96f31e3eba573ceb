/*
 * Shared base of the message:received and message:sent events, holding the ten values a
 * ChatMessage is built from under fixed JSON keys. The public field-name constants are the same
 * strings used in the SerializedName annotations, so code working on raw JSON stays in step with
 * Gson's mapping. Subclasses pass all ten values up through the constructor and set their own
 * event name; toChatMessage turns the event back into a ChatMessage.
 */
package im.crisp.client.internal.network.events.inbound;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.internal.data.ChatMessage;
import im.crisp.client.internal.data.Participant;
import im.crisp.client.internal.data.Preview;
import im.crisp.client.internal.data.content.Content;
import im.crisp.client.internal.network.events.InboundEvent;

import java.util.Date;
import java.util.List;

public abstract class MessageEvent extends InboundEvent {

    public static final String CONTENT_FIELD = "content";

    public static final String FINGERPRINT_FIELD = "fingerprint";

    public static final String FROM_FIELD = "from";

    public static final String IS_ME_FIELD = "is_me";

    public static final String ORIGIN_FIELD = "origin";

    public static final String PREVIEW_FIELD = "preview";

    public static final String TIMESTAMP_FIELD = "timestamp";

    public static final String TYPE_FIELD = "type";

    public static final String READ_FIELD = "read";

    public static final String USER_FIELD = "user";

    /**
     * Final fields are still filled by Gson through reflection when deserializing, and nothing
     * here changes them afterwards.
     */
    @SerializedName(CONTENT_FIELD)
    private final Content content;

    /**
     * A payload without this key leaves the fingerprint at 0.
     */
    @SerializedName(FINGERPRINT_FIELD)
    private final long fingerprint;

    @SerializedName(FROM_FIELD)
    private final ChatMessage.From from;

    @SerializedName(IS_ME_FIELD)
    private final boolean isMe;

    @SerializedName(ORIGIN_FIELD)
    private final ChatMessage.Origin origin;

    @SerializedName(PREVIEW_FIELD)
    private final List<Preview> preview;

    @SerializedName(TIMESTAMP_FIELD)
    private final Date timestamp;

    @SerializedName(TYPE_FIELD)
    private final ChatMessage.Type type;

    @SerializedName(READ_FIELD)
    private final boolean read;

    @SerializedName(USER_FIELD)
    private final Participant user;

    protected MessageEvent(Content content, long fingerprint, ChatMessage.From from, boolean isMe,
                           ChatMessage.Origin origin, List<Preview> preview, Date timestamp,
                           ChatMessage.Type type, boolean read, Participant user) {

        this.content = content;
        this.fingerprint = fingerprint;
        this.from = from;
        this.isMe = isMe;
        this.origin = origin;
        this.preview = preview;
        this.timestamp = timestamp;
        this.type = type;
        this.read = read;
        this.user = user;
    }

    /**
     * Constructs a {@link ChatMessage} object from an inbound message event (receive/send).
     *
     * @return {@link ChatMessage} from an inbound message event.
     */
    public final ChatMessage toChatMessage() {
        // Values are passed by position, so the order must match ChatMessage's constructor;
        // swapping isMe and read, both booleans, would still compile but corrupt the message.
        return new ChatMessage(content, fingerprint, from, isMe, origin, preview, timestamp, type, read, user);
    }
}
