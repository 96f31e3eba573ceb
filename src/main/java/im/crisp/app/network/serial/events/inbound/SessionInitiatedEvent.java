/*
 * Payload of a session start: only the website and session ids, each null when missing from the
 * JSON.
 */
package im.crisp.app.network.serial.events.inbound;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import im.crisp.app.network.serial.events.InboundEvent;

public final class SessionInitiatedEvent extends InboundEvent {
    public static final String EVENT_NAME = "session:request:initiated";

    @Nullable
    @SerializedName(value = "website_id")
    private String websiteId;
    @Nullable
    @SerializedName(value = "session_id")
    private String sessionId;

    /**
     * Private; the parser creates the object through it, and it sets the transient event name.
     */
    private SessionInitiatedEvent() {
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
}
