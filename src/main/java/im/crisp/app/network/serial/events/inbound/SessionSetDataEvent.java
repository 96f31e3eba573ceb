/*
 * Payload of a session data change: the website and session ids and a free-form data object.
 */
package im.crisp.app.network.serial.events.inbound;

import androidx.annotation.Nullable;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import im.crisp.app.network.serial.events.InboundEvent;

public final class SessionSetDataEvent extends InboundEvent {
    public final static String EVENT_NAME = "session:set_data";

    @Nullable
    @SerializedName(value = "website_id")
    private String websiteId;
    @Nullable
    @SerializedName(value = "session_id")
    private String sessionId;
    /**
     * Kept as a raw Gson JsonObject, so the caller has to read its keys and value types.
     */
    @Nullable
    private JsonObject data;

    /**
     * Private, so reflective parsing creates instances; the event name is set here.
     */
    private SessionSetDataEvent() {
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
    public JsonObject getData() {
        return data;
    }
}
