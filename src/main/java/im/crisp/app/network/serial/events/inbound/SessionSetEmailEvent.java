/*
 * Payload of an email change on a session: the email, the website and session ids, and routing ids
 * that are parsed but have no getter.
 */
package im.crisp.app.network.serial.events.inbound;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import im.crisp.app.network.serial.events.InboundEvent;

import java.util.List;

public final class SessionSetEmailEvent extends InboundEvent {
    public final static String EVENT_NAME = "session:set_email";

    /**
     * Holds the address as sent; this class does not check its format.
     */
    @Nullable
    private String email;
    @Nullable
    @SerializedName(value = "website_id")
    private String websiteId;
    @Nullable
    @SerializedName(value = "session_id")
    private String sessionId;
    @Nullable
    @SerializedName(value = "routing_ids")
    private List<String> routingIds;

    /**
     * Private, so only the parser creates it; it fills in the transient event name.
     */
    private SessionSetEmailEvent() {
        super();

        eventName = EVENT_NAME;
    }

    @NonNull
    public final String getEmail() {
        return email;
    }

    @Nullable
    public final String getSessionId() {
        return sessionId;
    }

    @Nullable
    public final String getWebsiteId() {
        return websiteId;
    }
}
