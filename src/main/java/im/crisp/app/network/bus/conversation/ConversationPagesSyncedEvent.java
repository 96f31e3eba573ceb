/*
 * Bundles a conversation with a list of its pages in one BusEvent. Both are stored exactly as
 * passed; the list is neither copied nor checked, so callers share it, and an empty or null list
 * reaches getPages unchanged.
 */
package im.crisp.app.network.bus.conversation;

import im.crisp.app.network.bus.BusEvent;
import im.crisp.app.network.serial.data.conversation.CrispAPIConversationData;
import im.crisp.app.network.serial.data.conversation.CrispAPIConversationPage;

import java.util.List;

public final class ConversationPagesSyncedEvent extends BusEvent {

    private final CrispAPIConversationData conversation;
    private final List<CrispAPIConversationPage> pages;

    public ConversationPagesSyncedEvent(CrispAPIConversationData conversation, List<CrispAPIConversationPage> pages) {
        this.conversation = conversation;
        this.pages = pages;
    }

    public CrispAPIConversationData getConversation() {
        return conversation;
    }

    public List<CrispAPIConversationPage> getPages() {
        return pages;
    }

}
