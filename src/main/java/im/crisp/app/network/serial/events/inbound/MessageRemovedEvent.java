/*
 * Payload of a removed message: the website and session ids and the numeric fingerprint that
 * identifies the message. It has getters only and no logic.
 */
package im.crisp.app.network.serial.events.inbound;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import im.crisp.app.network.serial.events.InboundEvent;

public final class MessageRemovedEvent extends InboundEvent {
    public static final String EVENT_NAME = "message:removed";

    @Nullable
    @SerializedName("website_id")
    private String websiteId;
    @Nullable
    @SerializedName("session_id")
    private String sessionId;
    /**
     * A primitive, so it reads 0 rather than null when the payload has no fingerprint.
     */
    private long fingerprint;

    private MessageRemovedEvent() {
        super();

        eventName = EVENT_NAME;
    }

    @Nullable
    public String getWebsiteId() {
        return websiteId;
    }

    @Nullable
    public String getSessionId() {
        return sessionId;
    }

    public long getFingerprint() {
        return fingerprint;
    }
}
