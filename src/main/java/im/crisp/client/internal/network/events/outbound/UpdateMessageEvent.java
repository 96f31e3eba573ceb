package im.crisp.client.internal.network.events.outbound;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.internal.data.content.Content;
import im.crisp.client.internal.network.events.OutboundEvent;

/**
 * Event dispatched to update one message.
 */
public class UpdateMessageEvent extends OutboundEvent {

    /**
     * Event name
     */
    public static final String EVENT_NAME = "message:update";

    /**
     * Fingerprint of the message to be updated
     */
    @SerializedName("fingerprint")
    private final long fingerprint;

    /**
     * Event content
     */
    @SerializedName("content")
    private final Content content;

    /**
     * Creates a new event object
     *
     * @param fingerprint Fingerprint of the message to be updated
     * @param content     Event content
     */
    public UpdateMessageEvent(long fingerprint, @NonNull Content content) {
        // The fingerprint picks the message to replace; the content is sent whole rather than as a
        // partial change.
        super();
        this.eventName = EVENT_NAME;
        this.fingerprint = fingerprint;
        this.content = content;
    }
}
