/*
 * Server confirmation that a session exists, carrying its session ID; getSessionId returns null
 * when the payload omits session_id.
 */
package im.crisp.client.internal.network.events.inbound;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.internal.network.events.InboundEvent;

public final class SessionCreatedEvent extends InboundEvent {

    public static final String EVENT_NAME = "session:created";

    @SerializedName("session_id")
    private String sessionID;

    public SessionCreatedEvent() {
        super.eventName = EVENT_NAME;
    }

    @Nullable
    public final String getSessionId() {
        return sessionID;
    }
}
