/*
 * Event with no payload; its type alone is the signal.
 */
package im.crisp.app.network.bus;

public final class ShowPlansDialogEvent extends BusEvent {
}
