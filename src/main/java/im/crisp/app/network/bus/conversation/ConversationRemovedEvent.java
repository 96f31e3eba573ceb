/*
 * Carries a single conversation object in a final field set by the constructor; getConversation
 * returns that same reference, with no null check.
 */
package im.crisp.app.network.bus.conversation;

import im.crisp.app.network.bus.BusEvent;
import im.crisp.app.network.serial.data.conversation.CrispAPIConversationData;

public final class ConversationRemovedEvent extends BusEvent {

    private final CrispAPIConversationData conversation;

    public ConversationRemovedEvent(CrispAPIConversationData conversation) {
        this.conversation = conversation;
    }

    public final CrispAPIConversationData getConversation() {
        return conversation;
    }
}
