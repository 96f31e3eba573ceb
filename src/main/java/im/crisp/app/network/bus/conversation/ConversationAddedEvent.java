/*
 * Wraps one conversation object in a BusEvent subclass; the reference is stored once in a final
 * field and returned as given, with no null check.
 */
package im.crisp.app.network.bus.conversation;

import im.crisp.app.network.bus.BusEvent;
import im.crisp.app.network.serial.data.conversation.CrispAPIConversationData;

public final class ConversationAddedEvent extends BusEvent {

    private final CrispAPIConversationData conversation;

    public ConversationAddedEvent(CrispAPIConversationData conversation) {
        this.conversation = conversation;
    }

    public final CrispAPIConversationData getConversation() {
        return conversation;
    }

}
