/*
 * Closed variant of the opened-or-closed session event; its constructor only sets the event name.
 */
package im.crisp.app.network.serial.events.inbound;

public final class SessionSetClosedEvent extends SessionSetOpenedClosedEvent {
    public final static String EVENT_NAME = "session:set_closed";

    private SessionSetClosedEvent() {
        super();

        eventName = EVENT_NAME;
    }
}
