/*
 * Data holder for the "message:acknowledge:read:received" payload: website and session ids, an
 * origin channel, routing ids and the numeric fingerprints of the messages concerned. It does no
 * logic of its own.
 */
package im.crisp.app.network.serial.events.inbound;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import im.crisp.app.network.serial.data.message.CrispAPIMessageChannel;
import im.crisp.app.network.serial.events.InboundEvent;

import java.util.List;

public final class MessageAcknowledgeReadReceivedEvent extends InboundEvent {
    public static final String EVENT_NAME = "message:acknowledge:read:received";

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
     * Parsed as Long values here, while the sent variant keeps its fingerprints as strings, so the
     * two lists cannot be compared element by element.
     */
    @Nullable
    private List<Long> fingerprints;

    /**
     * Private, so instances come only from reflective creation such as Gson parsing. The name is
     * set here because the transient field is not part of the payload.
     */
    private MessageAcknowledgeReadReceivedEvent() {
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

    @Nullable
    public CrispAPIMessageChannel getOrigin() {
        return origin;
    }

    @Nullable
    public List<Long> getFingerprints() {
        return fingerprints;
    }
}
