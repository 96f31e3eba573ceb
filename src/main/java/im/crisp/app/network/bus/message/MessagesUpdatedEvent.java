/*
 * Groups a list of messages with a website identifier and a session identifier in one BusEvent.
 * All three are stored as given, with no check that the messages belong to those identifiers and
 * no copy of the list.
 */
package im.crisp.app.network.bus.message;

import im.crisp.app.network.bus.BusEvent;
import im.crisp.app.network.serial.data.message.CrispAPIMessageData;

import java.util.List;

public final class MessagesUpdatedEvent extends BusEvent {

    private final String websiteId;
    private final String sessionId;
    private final List<CrispAPIMessageData> messages;

    public MessagesUpdatedEvent(String websiteId, String sessionId, List<CrispAPIMessageData> messages) {
        this.websiteId = websiteId;
        this.sessionId = sessionId;
        this.messages = messages;
    }

    public String getWebsiteId() {
        return websiteId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public List<CrispAPIMessageData> getMessages() {
        return messages;
    }
}
