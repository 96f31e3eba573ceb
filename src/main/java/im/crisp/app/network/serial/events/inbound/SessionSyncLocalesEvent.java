package im.crisp.app.network.serial.events.inbound;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import im.crisp.app.network.serial.events.InboundEvent;

import java.util.List;

/**
 * Inbound {@code session:sync:locales} Event
 * <p>
 * Event called when the locale preferences of the visitor change.
 */
public final class SessionSyncLocalesEvent extends InboundEvent {

    public static final String EVENT_NAME = "session:sync:locales";

    @SerializedName("website_id")
    private String websiteId;

    @SerializedName("session_id")
    private String sessionId;

    /**
     * The payload nests the list as {"locales": {"locales": [...]}}, so this wrapper mirrors that
     * shape.
     */
    private Locales locales;

    /**
     * Nested {@code Locales} JSON Object wrapping {@code SessionSyncLocalesEvent.locales}.
     */
    private static final class Locales {

        private List<String> locales;
    }

    /**
     * Gson uses this private constructor, so eventName is set on every parsed instance.
     */
    private SessionSyncLocalesEvent() {
        eventName = SessionSyncLocalesEvent.EVENT_NAME;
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
     * Get a {@code List} of current visitor languages.
     *
     * @return A list of the visitor locales
     */
    @NonNull
    public List<String> getLocales() {
        // Throws NullPointerException if the outer "locales" object was missing from the payload.
        return this.locales.locales;
    }
}
