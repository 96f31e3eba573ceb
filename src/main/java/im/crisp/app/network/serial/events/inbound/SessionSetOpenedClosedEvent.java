/*
 * Shared payload for a session being opened or closed: the website and session ids and the
 * operator who acted. Subclasses add only their event name, and only the operator's user id is
 * exposed.
 */
package im.crisp.app.network.serial.events.inbound;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import im.crisp.app.network.serial.events.InboundEvent;

public abstract class SessionSetOpenedClosedEvent extends InboundEvent {
    @Nullable
    @SerializedName(value = "website_id")
    private String websiteId;
    @Nullable
    @SerializedName(value = "session_id")
    private String sessionId;
    @Nullable
    private Operator operator;

    protected SessionSetOpenedClosedEvent() {
        super();
    }

    @Nullable
    public final String getWebsiteId() {
        return websiteId;
    }

    @Nullable
    public final String getSessionId() {
        return sessionId;
    }

    /**
     * Null when no operator object came with the event, or when that object had no user_id.
     */
    @Nullable
    public final String getOperatorId() {
        return operator != null ? operator.userId : null;
    }

    /**
     * Mirrors the operator object. Its nickname and avatar are parsed but never read.
     */
    private final static class Operator {
        @Nullable
        @SerializedName(value = "user_id")
        private String userId;
        @Nullable
        private String nickname;
        @Nullable
        private String avatar;
    }
}
