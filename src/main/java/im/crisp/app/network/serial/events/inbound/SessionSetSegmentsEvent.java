package im.crisp.app.network.serial.events.inbound;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import im.crisp.app.network.serial.events.InboundEvent;

import java.util.List;

/**
 * Inbound {@code session:set_segments} Event
 * <p>
 * Event called when the segments of a conversation are modified.
 */
public final class SessionSetSegmentsEvent extends InboundEvent {

    /**
     * Must equal the wire event name, as it is copied into eventName.
     */
    public static final String EVENT_NAME = "session:set_segments";

    @SerializedName("website_id")
    private String websiteId;

    @SerializedName("session_id")
    private String sessionId;

    /**
     * Filled from the JSON key "segments"; the getter returns this list as is, so null if the key
     * is missing.
     */
    private List<String> segments;

    /**
     * Private so only Gson builds instances; it runs this constructor and thereby sets eventName.
     */
    private SessionSetSegmentsEvent() {
        eventName = SessionSetSegmentsEvent.EVENT_NAME;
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
     * Get updated list of segments for the conversation.
     *
     * @return The new segments in a {@code List<String>}
     */
    @NonNull
    public List<String> getSegments() {
        return this.segments;
    }
}
