/*
 * Pairs a conversation with a Target tag. The one-argument constructor sets ALL, while the
 * two-argument form lets a caller name a narrower tag such as NICKNAME or PAGES.
 */
package im.crisp.app.network.bus.conversation;

import im.crisp.app.network.bus.BusEvent;
import im.crisp.app.network.serial.data.conversation.CrispAPIConversationData;

public final class ConversationUpdatedEvent extends BusEvent {

    private final Target target;
    private final CrispAPIConversationData conversation;

    public ConversationUpdatedEvent(CrispAPIConversationData conversation) {
        this.target = Target.ALL;
        this.conversation = conversation;
    }

    public ConversationUpdatedEvent(Target target, CrispAPIConversationData conversation) {
        this.target = target;
        this.conversation = conversation;
    }

    public Target getTarget() {
        return target;
    }

    public CrispAPIConversationData getConversation() {
        return conversation;
    }

    /**
     * These are the tag values read through getTarget. The class stores one per event and gives
     * them no further meaning, and a null tag passed to the two-argument constructor is kept as
     * is.
     */
    public enum Target {
        ALL,
        ASSIGNED,
        AVAILABILITY,
        AVATAR,
        BLOCKED,
        DATA,
        EMAIL,
        GEOLOCATION,
        LOCALES,
        MENTIONS,
        NICKNAME,
        PAGES,
        PARTICIPANTS,
        PEOPLE,
        PHONE,
        SEGMENTS,
        SYSTEM,
        TIMEZONE,
        VERIFY
    }

}
