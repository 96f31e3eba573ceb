/*
 * Holds a conversation's new state from a session:set_state message, with its session and website
 * IDs. Gson fills the fields from the JSON names given in SerializedName, and the getters only
 * read them back.
 */
package im.crisp.app.network.serial.events.inbound;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import im.crisp.app.network.serial.data.conversation.CrispAPIConversationData;
import im.crisp.app.network.serial.events.InboundEvent;

import java.util.List;

public final class SessionSetStateEvent extends InboundEvent {
    public static final String EVENT_NAME = "session:set_state";

    @NonNull
    private CrispAPIConversationData.State state;

    @SerializedName("session_id")
    @NonNull
    private String sessionId;

    @SerializedName("website_id")
    @NonNull
    private String websiteId;

    @SerializedName("routing_ids")
    @Nullable
    private List<String> routingIds;

    /**
     * Only sets eventName to session:set_state. The payload fields stay null until deserialization
     * fills them.
     */
    private SessionSetStateEvent() {
        eventName = EVENT_NAME;
    }

    @NonNull
    public final CrispAPIConversationData.State getState() {
        return state;
    }

    @NonNull
    public final String getSessionId() {
        return sessionId;
    }

    @NonNull
    public final String getWebsiteId() {
        return websiteId;
    }
}
