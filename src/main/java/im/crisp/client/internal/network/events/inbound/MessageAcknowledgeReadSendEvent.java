/*
 * Server notice that messages were marked as read, identified by their fingerprints; only the
 * fingerprint list is exposed, while origin and website ID are deserialized alongside it.
 */
package im.crisp.client.internal.network.events.inbound;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.internal.data.ChatMessage;
import im.crisp.client.internal.network.events.InboundEvent;

import java.util.List;

public final class MessageAcknowledgeReadSendEvent extends InboundEvent {

    public static final String EVENT_NAME = "message:acknowledge:read:send";

    @SerializedName("fingerprints")
    private List<Long> fingerprints;

    @SerializedName("origin")
    private ChatMessage.Origin origin;

    @SerializedName("website_id")
    private String websiteID;

    private MessageAcknowledgeReadSendEvent() {
        super.eventName = EVENT_NAME;
    }

    /**
     * Null when the payload has no fingerprints key, so callers must check before iterating.
     */
    @Nullable
    public final List<Long> getFingerprints() {
        return fingerprints;
    }
}
