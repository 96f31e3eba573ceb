/*
 * Data holder for the read-acknowledge send payload: website and session ids, an origin channel,
 * routing ids and the fingerprints of the messages concerned. Getters expose all of these but the
 * routing ids.
 */
package im.crisp.app.network.serial.events.inbound;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import im.crisp.app.network.serial.data.message.CrispAPIMessageChannel;
import im.crisp.app.network.serial.events.InboundEvent;

import java.util.List;

public final class MessageAcknowledgeReadSentEvent extends InboundEvent {
    public final static String EVENT_NAME = "message:acknowledge:read:send";

    @Nullable
    @SerializedName("website_id")
    private String websiteId;
    @Nullable
    @SerializedName("session_id")
    private String sessionId;
    @Nullable
    private CrispAPIMessageChannel origin;
    @Nullable
    @SerializedName("routing_ids")
    private List<String> routingIds;
    /**
     * Kept as strings, unlike the Long list in the received variant.
     */
    @Nullable
    private List<String> fingerprints;

    /**
     * Private and reached only through reflective creation; it sets the transient name, which
     * parsing leaves untouched.
     */
    private MessageAcknowledgeReadSentEvent() {
        super();

        eventName = EVENT_NAME;
    }

    @Nullable
    public final String getWebsiteId() {
        return websiteId;
    }

    @Nullable
    public final CrispAPIMessageChannel getOrigin() {
        return origin;
    }

    @Nullable
    public final List<String> getFingerprints() {
        return fingerprints;
    }

    @Nullable
    public final String getSessionId() {
        return sessionId;
    }
}
