/*
 * Data holder for a list of animation contents returned by the server, plus a request id. Only the
 * results list has a getter.
 */
package im.crisp.app.network.serial.events.inbound;

import androidx.annotation.Nullable;

import im.crisp.app.network.serial.data.message.content.CrispAPIMessageAnimationContent;
import im.crisp.app.network.serial.events.InboundEvent;

import java.util.List;

public final class MediaAnimationListedEvent extends InboundEvent {
    public static final String EVENT_NAME = "media:animation:listed";

    @Nullable
    private String id;
    @Nullable
    private List<CrispAPIMessageAnimationContent> results;

    private MediaAnimationListedEvent() {
        super();

        eventName = EVENT_NAME;
    }

    /**
     * Null when the payload had no results key; otherwise the parsed list as given.
     */
    @Nullable
    public List<CrispAPIMessageAnimationContent> getResults() {
        return results;
    }
}
