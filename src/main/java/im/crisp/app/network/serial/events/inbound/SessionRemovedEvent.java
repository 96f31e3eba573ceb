/*
 * Payload of a removed session: the website and session ids, plus routing ids that have no getter.
 */
package im.crisp.app.network.serial.events.inbound;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import im.crisp.app.network.serial.events.InboundEvent;

import java.util.List;

public final class SessionRemovedEvent extends InboundEvent {
    public static final String EVENT_NAME = "session:removed";

    /**
     * Filled from website_id by the parser; no constructor argument sets it.
     */
    @NonNull
    @SerializedName(value = "website_id")
    private String websiteId;
    @NonNull
    @SerializedName(value = "session_id")
    private String sessionId;
    @Nullable
    @SerializedName(value = "routing_ids")
    private List<String> routingIds;

    /**
     * Private, so only reflective parsing creates the object; it supplies the event name.
     */
    private SessionRemovedEvent() {
        super();

        eventName = EVENT_NAME;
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
