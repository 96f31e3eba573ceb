/*
 * Server reply listing animation contents: Gson fills the results list, the private constructor
 * tags the event name, and getResults returns the list as deserialized, null when the payload has
 * none.
 */
package im.crisp.client.internal.network.events.inbound;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.internal.data.content.AnimationContent;
import im.crisp.client.internal.network.events.InboundEvent;

import java.util.Date;
import java.util.List;

public final class MediaAnimationListedEvent extends InboundEvent {

    public static final String EVENT_NAME = "media:animation:listed";

    @SerializedName("id")
    private Date id;

    @SerializedName("results")
    private List<AnimationContent> results;

    private MediaAnimationListedEvent() {
        super.eventName = EVENT_NAME;
    }

    public List<AnimationContent> getResults() {
        return results;
    }
}
