/*
 * Payload of a change to a session's blocked state: the website and session ids and a flag.
 */
package im.crisp.app.network.serial.events.inbound;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import im.crisp.app.network.serial.events.InboundEvent;

public final class SessionSetBlockedEvent extends InboundEvent {
    public final static String EVENT_NAME = "session:set_block";

    @Nullable
    @SerializedName(value = "website_id")
    private String websiteId;
    @Nullable
    @SerializedName(value = "session_id")
    private String sessionId;
    /**
     * Read from is_blocked; false when the key is missing, as the primitive default.
     */
    @SerializedName(value = "is_blocked")
    private boolean isBlocked;

    /**
     * The event name is set here because parsing does not fill the transient field.
     */
    private SessionSetBlockedEvent() {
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

    public boolean isBlocked() {
        return isBlocked;
    }
}
