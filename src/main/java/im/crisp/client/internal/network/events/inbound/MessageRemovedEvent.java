/*
 * Server notice that a message was deleted, identified only by its fingerprint; getFingerprint
 * returns 0 when the payload lacks it.
 */
package im.crisp.client.internal.network.events.inbound;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.internal.network.events.InboundEvent;

public final class MessageRemovedEvent extends InboundEvent {

    public static final String EVENT_NAME = "message:removed";

    @SerializedName("fingerprint")
    private long fingerprint;

    public MessageRemovedEvent() {
        super.eventName = EVENT_NAME;
    }

    public long getFingerprint() {
        return fingerprint;
    }
}
