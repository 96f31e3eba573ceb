/*
 * Marker base type for outgoing events; it adds nothing to Event.
 */
package im.crisp.app.network.serial.events;

public abstract class OutboundEvent extends Event {
}
