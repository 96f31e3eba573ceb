/*
 * Payload of an avatar change on a session: the avatar value, the website and session ids, and
 * routing ids that are parsed but have no getter.
 */
package im.crisp.app.network.serial.events.inbound;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import im.crisp.app.network.serial.events.InboundEvent;

import java.util.List;

public final class SessionSetAvatarEvent extends InboundEvent {
    public final static String EVENT_NAME = "session:set_avatar";

    /**
     * Holds the value exactly as sent; this class neither checks nor parses it.
     */
    @Nullable
    private String avatar;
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
     * Private, so the parser builds the object through it; the event name is set here since it is
     * not in the JSON.
     */
    private SessionSetAvatarEvent() {
        super();

        eventName = EVENT_NAME;
    }

    @NonNull
    public final String getAvatar() {
        return avatar;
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
