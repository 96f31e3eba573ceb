package im.crisp.app.network.serial.events.inbound;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import im.crisp.app.network.serial.events.InboundEvent;

/**
 * Inbound {@code session:sync:timezone} Event
 * <p>
 * Event called when the timezone offset of visitor synchronizes.
 */
public final class SessionSyncTimezoneEvent extends InboundEvent {

    public static final String EVENT_NAME = "session:sync:timezone";

    @SerializedName("website_id")
    private String websiteId;

    @SerializedName("session_id")
    private String sessionId;

    /**
     * The payload nests the value as {"timezone": {"offset": n}}, so this wrapper mirrors that
     * shape.
     */
    private Timezone timezone;

    /**
     * Nested {@code Timezone} JSON Object wrapping the timezone {@code offset}.
     */
    private static final class Timezone {

        private int offset;
    }

    /**
     * Private constructor used by Gson, which sets eventName.
     */
    private SessionSyncTimezoneEvent() {
        eventName = SessionSyncTimezoneEvent.EVENT_NAME;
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
     * Get the visitor's timezone offset.
     *
     * @return The timezone offset as an {@code int}
     */
    public int getTimezoneOffset() {
        // Throws NullPointerException if the "timezone" object is missing; a missing "offset"
        // inside it reads as 0.
        return this.timezone.offset;
    }
}
