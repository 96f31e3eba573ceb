/*
 * Inbound event with no payload of its own; constructing it only tags it with the feedback-request
 * event name.
 */
package im.crisp.client.internal.network.events.inbound;

import im.crisp.client.internal.network.events.InboundEvent;

public final class SessionRequestFeedbackEvent extends InboundEvent {

    public static final String EVENT_NAME = "session:request:feedback";

    public SessionRequestFeedbackEvent() {

        eventName = EVENT_NAME;

    }

}
