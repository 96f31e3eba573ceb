package im.crisp.client.internal.network.events.inbound;

import im.crisp.client.internal.network.events.InboundEvent;

/**
 * The Crisp server can ask for data storage cache to be cleaned up.
 */
public final class SessionRequestPurgeEvent extends InboundEvent {

    /**
     * Carries no payload; receiving it is the signal to purge.
     */
    public static final String EVENT_NAME = "session:request:purge";

    public SessionRequestPurgeEvent() {

        eventName = EVENT_NAME;

    }

}
