/*
 * Payload of a change to a session's mentions: the website and session ids and a list of mention
 * strings.
 */
package im.crisp.app.network.serial.events.inbound;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import im.crisp.app.network.serial.events.InboundEvent;

import java.util.List;

public final class SessionSetMentionsEvent extends InboundEvent {
    public static final String EVENT_NAME = "session:set_mentions";

    @Nullable
    @SerializedName(value = "website_id")
    private String websiteId;
    @Nullable
    @SerializedName(value = "session_id")
    private String sessionId;
    /**
     * Null when the payload had no mentions key; otherwise the list as parsed.
     */
    @Nullable
    private List<String> mentions;

    /**
     * Private, so the parser builds the object; the event name is set here, not read from JSON.
     */
    private SessionSetMentionsEvent() {
        super();

        eventName = EVENT_NAME;
    }

    @Nullable
    public String getWebsiteId() {
        return websiteId;
    }

    @Nullable
    public String getSessionId() {
        return sessionId;
    }

    @NonNull
    public List<String> getMentions() {
        return mentions;
    }
}
