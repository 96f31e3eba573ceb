/*
 * Marks an unauthorized message that carries no payload. Its only data is the event name, which
 * the private constructor sets.
 */
package im.crisp.app.network.serial.events.inbound;

import im.crisp.app.network.serial.events.InboundEvent;

/**
 * Inbound {@code unauthorized} Event
 */
public final class UnauthorizedEvent extends InboundEvent {

    public static final String EVENT_NAME = "unauthorized";

    private UnauthorizedEvent() {
        eventName = UnauthorizedEvent.EVENT_NAME;
    }
}
