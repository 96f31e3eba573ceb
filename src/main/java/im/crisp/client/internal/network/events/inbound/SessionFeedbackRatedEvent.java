/*
 * Server notice that session feedback was rated; Gson fills the rating field, which this class
 * does not expose through any getter.
 */
package im.crisp.client.internal.network.events.inbound;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.internal.data.Rating;
import im.crisp.client.internal.network.events.InboundEvent;

public final class SessionFeedbackRatedEvent extends InboundEvent {

    public static final String EVENT_NAME = "session:feedback:rated";

    @SerializedName("rating")
    private Rating rating;

    public SessionFeedbackRatedEvent() {
        super.eventName = EVENT_NAME;
    }
}
