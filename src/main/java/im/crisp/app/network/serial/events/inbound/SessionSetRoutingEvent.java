package im.crisp.app.network.serial.events.inbound;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import im.crisp.app.network.serial.events.InboundEvent;

/**
 * Inbound {@code session:set_routing} Event
 * <p>
 * Event called when a conversation is routed.
 */
public final class SessionSetRoutingEvent extends InboundEvent {

    /**
     * Must match the wire name exactly, since it becomes eventName.
     */
    public static final String EVENT_NAME = "session:set_routing";

    @SerializedName("website_id")
    private String websiteId;

    @SerializedName("session_id")
    private String sessionId;

    /**
     * Mapped from the snake_case key "routing_id"; renaming the field alone would not change the
     * JSON key.
     */
    @SerializedName("routing_id")
    private String routingId;

    /**
     * Invoked by Gson when deserializing, so eventName is always the routing event name on parsed
     * instances.
     */
    private SessionSetRoutingEvent() {
        eventName = SessionSetRoutingEvent.EVENT_NAME;
    }

    /**
     * Get the {@code website_id} for this event.
     *
     * @return The targeted {@code website_id}
     */
    @NonNull
    public String getWebsiteId() {
        return this.websiteId;
    }

    /**
     * Retrieve the session ID of the target conversation.
     *
     * @return The session ID as a {@code String}
     */
    @NonNull
    public String getSessionId() {
        return this.sessionId;
    }

    /**
     * Retrieve the updated routing ID.
     *
     * @return The updated routing ID as a {@code String}
     */
    @NonNull
    public String getRoutingId() {
        return this.routingId;
    }
}
