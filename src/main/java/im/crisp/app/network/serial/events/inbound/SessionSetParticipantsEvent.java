package im.crisp.app.network.serial.events.inbound;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import im.crisp.app.network.serial.data.conversation.CrispAPIConversationParticipant;
import im.crisp.app.network.serial.events.InboundEvent;

import java.util.List;

/**
 * Inbound {@code session:set_participants} Event
 * <p>
 * Event called when participants of a conversation are modified.
 */
public final class SessionSetParticipantsEvent extends InboundEvent {

    /**
     * Must match the wire event name exactly, as it is also assigned to eventName below.
     */
    public static final String EVENT_NAME = "session:set_participants";

    @SerializedName("website_id")
    private String websiteId;

    @SerializedName("session_id")
    private String sessionId;

    private List<CrispAPIConversationParticipant> participants;

    /**
     * The private no-arg constructor is reflectively invoked by Gson so that eventName is set;
     * without it, Gson would allocate the object without running any constructor and eventName
     * would stay unset.
     */
    private SessionSetParticipantsEvent() {
        eventName = SessionSetParticipantsEvent.EVENT_NAME;
    }

    /**
     * Get the {@code website_id} for this event.
     * <p>
     * This will return {@code null} if the target was not defined.
     *
     * @return The targeted {@code website_id} or {@code null} if undefined
     */
    @Nullable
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
     * Get updated list of participants for the conversation.
     *
     * @return The new participants in a {@code List} of {@link CrispAPIConversationParticipant}
     */
    @NonNull
    public List<CrispAPIConversationParticipant> getParticipants() {
        return this.participants;
    }
}
