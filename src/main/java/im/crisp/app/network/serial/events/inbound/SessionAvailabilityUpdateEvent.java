/*
 * Payload of a session availability change: the website, session and routing ids, plus an
 * availability value from the conversation data types. Getters expose all of these but the routing
 * ids.
 */
package im.crisp.app.network.serial.events.inbound;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import im.crisp.app.network.serial.data.conversation.CrispAPIConversationData;
import im.crisp.app.network.serial.events.InboundEvent;

import java.util.List;

public final class SessionAvailabilityUpdateEvent extends InboundEvent {
    public static final String EVENT_NAME = "session:update_availability";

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
     * Held as parsed from the "availability" key, with no default applied.
     */
    @Nullable
    private CrispAPIConversationData.Availability availability;

    /**
     * Private, so instances come from reflective parsing; it fills in the transient event name.
     */
    private SessionAvailabilityUpdateEvent() {
        super();

        eventName = EVENT_NAME;
    }

    @NonNull
    public final CrispAPIConversationData.Availability getAvailability() {
        return availability;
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
