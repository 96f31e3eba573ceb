package im.crisp.client.internal.network.events;

/**
 * Describes outbound events.
 * <p>
 * For outbound events, we can call {@link Event#toJSON()} to serialize {@link Event} into JSON.
 * </p>
 */
public abstract class OutboundEvent extends Event {
}
