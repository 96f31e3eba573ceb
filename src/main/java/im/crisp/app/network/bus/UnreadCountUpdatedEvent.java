/*
 * Event carrying a signed int delta for the unread count; nothing restricts its sign or range.
 */
package im.crisp.app.network.bus;

public final class UnreadCountUpdatedEvent extends BusEvent {
    private final int delta;

    public UnreadCountUpdatedEvent(int delta) {
        this.delta = delta;
    }

    public int getDelta() {
        return delta;
    }
}
