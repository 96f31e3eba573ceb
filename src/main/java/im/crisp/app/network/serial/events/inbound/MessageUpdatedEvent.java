/*
 * Payload of a message update: the website and session ids, the message's fingerprint and its new
 * content. Only the fingerprint and the content have getters.
 */
package im.crisp.app.network.serial.events.inbound;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import im.crisp.app.network.serial.data.message.content.CrispAPIMessageContent;
import im.crisp.app.network.serial.events.InboundEvent;

public final class MessageUpdatedEvent extends InboundEvent {
    public static final String EVENT_NAME = "message:updated";

    @Nullable
    @SerializedName("website_id")
    private String websiteId;
    @Nullable
    @SerializedName("session_id")
    private String sessionId;
    @Nullable
    private CrispAPIMessageContent content;
    /**
     * Zero when the key is absent, since a primitive long has no null.
     */
    private long fingerprint;

    private MessageUpdatedEvent() {
        super();

        eventName = EVENT_NAME;
    }

    public long getFingerprint() {
        return fingerprint;
    }

    @Nullable
    public CrispAPIMessageContent getContent() {
        return content;
    }

}
