/*
 * Opened variant of the opened-or-closed session event; its constructor only sets the event name.
 */
package im.crisp.app.network.serial.events.inbound;

public final class SessionSetOpenedEvent extends SessionSetOpenedClosedEvent {
    public static final String EVENT_NAME = "session:set_opened";

    private SessionSetOpenedEvent() {
        super();

        eventName = EVENT_NAME;
    }
}
