/*
 * Server report of a session error with a type and a value. hasError reports the type field as the
 * error rather than any error key sent.
 */
package im.crisp.client.internal.network.events.inbound;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.internal.network.events.InboundEvent;

public final class SessionErrorEvent extends InboundEvent {

    public static final String EVENT_NAME = "session:error";

    @SerializedName("type")
    private String type;

    @SerializedName("value")
    private String value;

    public SessionErrorEvent() {
        super.eventName = EVENT_NAME;
    }

    @Override
    public String hasError() {
        // Overwrites error with type on every call, so a payload without a type reports null even
        // if it had an error key.
        error = type;
        return super.hasError();
    }
}
