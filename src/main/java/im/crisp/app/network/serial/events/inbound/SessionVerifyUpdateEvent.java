package im.crisp.app.network.serial.events.inbound;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import im.crisp.app.network.serial.events.InboundEvent;

/**
 * Inbound {@code session:update_verify} Event
 * <p>
 * Event called when the verification status of a conversation is modified.
 */
public final class SessionVerifyUpdateEvent extends InboundEvent {

    /**
     * The wire name reads update_verify even though the class is named VerifyUpdate; it must match
     * the wire name exactly.
     */
    public static final String EVENT_NAME = "session:update_verify";

    @SerializedName("website_id")
    private String websiteId;

    @SerializedName("session_id")
    private String sessionId;

    /**
     * A missing "is_verified" key deserializes to false, which cannot be told apart from an
     * explicit false.
     */
    @SerializedName("is_verified")
    private boolean isVerified;

    /**
     * Gson calls this private constructor, which sets eventName.
     */
    private SessionVerifyUpdateEvent() {
        eventName = SessionVerifyUpdateEvent.EVENT_NAME;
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
     * Get profile verification status.
     *
     * @return The profile verification status as a {@code boolean}
     */
    public boolean isVerified() {
        return this.isVerified;
    }
}
