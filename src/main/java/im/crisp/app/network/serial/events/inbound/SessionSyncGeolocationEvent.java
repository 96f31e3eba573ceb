package im.crisp.app.network.serial.events.inbound;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import im.crisp.app.network.serial.data.CrispAPIGeolocationData;
import im.crisp.app.network.serial.events.InboundEvent;

/**
 * Inbound {@code session:sync:geolocation} Event
 * <p>
 * Event called when the geolocation data for a visitor is updated.
 */
public final class SessionSyncGeolocationEvent extends InboundEvent {

    /**
     * Colon-separated wire name; must match exactly, since it is assigned to eventName.
     */
    public static final String EVENT_NAME = "session:sync:geolocation";

    @SerializedName("website_id")
    private String websiteId;

    @SerializedName("session_id")
    private String sessionId;

    private CrispAPIGeolocationData geolocation;

    /**
     * Private so instances come from Gson, which runs this constructor to set eventName.
     */
    private SessionSyncGeolocationEvent() {
        eventName = SessionSyncGeolocationEvent.EVENT_NAME;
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
     * Get updated geolocation of visitor.
     *
     * @return The updated geolocation data in a {@link CrispAPIGeolocationData}
     */
    @NonNull
    public CrispAPIGeolocationData getGeolocation() {
        return this.geolocation;
    }
}
