package im.crisp.app.network.bus.conversation;

import im.crisp.app.network.bus.BusEvent;
import im.crisp.app.network.serial.data.conversation.CrispAPIConversationData;

/**
 * Announces a conversation that was just started, as opposed to one added to an existing list.
 */
public final class ConversationInitiatedEvent extends BusEvent {

    private final CrispAPIConversationData conversation;

    /**
     * Event storing a newly initiated conversation
     *
     * @param conversation The initiated conversation
     */
    public ConversationInitiatedEvent(CrispAPIConversationData conversation) {
        this.conversation = conversation;
    }

    /**
     * Get conversation
     *
     * @return The stored conversation
     */
    public CrispAPIConversationData getConversation() {
        return this.conversation;
    }

}
