package im.crisp.app.network.serial.events.inbound;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import im.crisp.app.network.serial.data.conversation.CrispAPIConversationMeta;
import im.crisp.app.network.serial.events.InboundEvent;

/**
 * Inbound {@code session:sync:system} Event
 * <p>
 * Event called when the system data of the visitor computer is updated.
 */
public final class SessionSyncSystemEvent extends InboundEvent {

    /**
     * Wire name that must match exactly; it is also assigned to eventName.
     */
    public static final String EVENT_NAME = "session:sync:system";

    @SerializedName("website_id")
    private String websiteId;

    @SerializedName("session_id")
    private String sessionId;

    /**
     * Parsed with the same nested System type used in conversation metadata, so JSON shape changes
     * there affect this event too.
     */
    private CrispAPIConversationMeta.Device.System system;

    /**
     * Gson invokes this private constructor, so eventName is set on deserialized instances.
     */
    private SessionSyncSystemEvent() {
        eventName = SessionSyncSystemEvent.EVENT_NAME;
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
     * Get updated system data of visitor.
     *
     * @return The updated system data in a {@link CrispAPIConversationMeta.Device.System}
     */
    @NonNull
    public CrispAPIConversationMeta.Device.System getSystem() {
        return this.system;
    }
}
