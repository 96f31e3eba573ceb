package im.crisp.app.network.serial.events.inbound;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import im.crisp.app.network.serial.events.InboundEvent;

/**
 * Inbound {@code session:set_phone} Event
 * <p>
 * Event called when a phone number is populated for the visitor related to a conversation.
 */
public final class SessionSetPhoneEvent extends InboundEvent {

    /**
     * Must equal the inbound wire name so eventName matches the event being received.
     */
    public static final String EVENT_NAME = "session:set_phone";

    @SerializedName("website_id")
    private String websiteId;

    @SerializedName("session_id")
    private String sessionId;

    private String phone;

    /**
     * Private so instances come only from Gson deserialization, which calls this constructor to
     * set eventName.
     */
    private SessionSetPhoneEvent() {
        eventName = SessionSetPhoneEvent.EVENT_NAME;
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
     * Retrieve phone number associated to visitor of the conversation.
     *
     * @return The phone number as a {@code String}
     */
    @NonNull
    public String getPhone() {
        return this.phone;
    }
}
