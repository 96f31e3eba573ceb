/*
 * Payload of a nickname change on a session: the nickname, the website and session ids, and
 * routing ids that are parsed but have no getter.
 */
package im.crisp.app.network.serial.events.inbound;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import im.crisp.app.network.serial.events.InboundEvent;

import java.util.List;

public final class SessionSetNicknameEvent extends InboundEvent {
    public final static String EVENT_NAME = "session:set_nickname";

    /**
     * Holds the nickname exactly as sent; it is not trimmed or checked.
     */
    @Nullable
    private String nickname;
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
     * Private, so instances come from reflective parsing; the transient event name is assigned
     * here.
     */
    private SessionSetNicknameEvent() {
        super();

        eventName = EVENT_NAME;
    }

    @NonNull
    public final String getNickname() {
        return nickname;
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
