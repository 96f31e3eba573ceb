/*
 * Shared fields for compose events: the compose type, the text excerpt, an optional timestamp, and
 * the website, session and routing ids. Subclasses turn these fields into an operator or a visitor
 * compose object for the conversation layer.
 */
package im.crisp.app.network.serial.events.inbound;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import im.crisp.app.network.serial.data.conversation.CrispAPIConversationCompose;
import im.crisp.app.network.serial.events.InboundEvent;

import java.util.Date;
import java.util.List;

public abstract class MessageComposeEvent extends InboundEvent {
    /**
     * Protected so that the subclasses can pass the fields straight into their conversions.
     */
    @NonNull
    protected CrispAPIConversationCompose.Visitor.Type type;
    @NonNull
    protected String excerpt;
    /**
     * May be null; both subclasses then use the current clock time in its place.
     */
    @Nullable
    protected Date timestamp;
    @Nullable
    @SerializedName(value = "website_id")
    protected String websiteId;
    @Nullable
    @SerializedName(value = "session_id")
    protected String sessionId;
    @Nullable
    @SerializedName(value = "routing_ids")
    protected List<String> routingIds;

    @Nullable
    public final String getWebsiteId() {
        return websiteId;
    }

    @Nullable
    public final String getSessionId() {
        return sessionId;
    }

    @NonNull
    public final CrispAPIConversationCompose.Visitor.Type getType() {
        return type;
    }

    @Nullable
    public final Date getTimestamp() {
        return timestamp;
    }

    @NonNull
    public final String getExcerpt() {
        return excerpt;
    }
}
