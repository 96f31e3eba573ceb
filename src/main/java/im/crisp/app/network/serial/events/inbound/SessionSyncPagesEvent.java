package im.crisp.app.network.serial.events.inbound;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import im.crisp.app.network.serial.data.conversation.CrispAPIConversationPage;
import im.crisp.app.network.serial.events.InboundEvent;

import java.util.List;

/**
 * Inbound {@code session:sync:pages} Event
 * <p>
 * Event called when visiting pages list for a given visitor synchronizes.
 */
public final class SessionSyncPagesEvent extends InboundEvent {

    /**
     * Must match the wire event name exactly, as it is also used for eventName.
     */
    public static final String EVENT_NAME = "session:sync:pages";

    @SerializedName("website_id")
    private String websiteId;

    @SerializedName("session_id")
    private String sessionId;

    /**
     * Bound to the JSON key "pages"; the list is returned directly and is null if the key is
     * missing.
     */
    private List<CrispAPIConversationPage> pages;

    /**
     * Private so only Gson creates instances; this constructor is what sets eventName.
     */
    private SessionSyncPagesEvent() {
        eventName = SessionSyncPagesEvent.EVENT_NAME;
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
     * Get an updated list of pages a visitor recently visited.
     *
     * @return A list of {@link CrispAPIConversationPage}
     */
    @NonNull
    public List<CrispAPIConversationPage> getPages() {
        return this.pages;
    }
}
