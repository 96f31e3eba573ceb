/*
 * Inbound "authenticated" event with no fields of its own; its private constructor only sets the
 * event name.
 */
package im.crisp.app.network.serial.events.inbound;

import im.crisp.app.network.serial.events.InboundEvent;

public final class AuthenticatedEvent extends InboundEvent {
    public static final String EVENT_NAME = "authenticated";

    private AuthenticatedEvent() {
        super();

        eventName = EVENT_NAME;
    }
}
