/*
 * Wraps one visitor data object as a bus event; the object is set once in the constructor and read
 * back unchanged through the getter.
 */
package im.crisp.app.network.bus.visitor;

import im.crisp.app.network.bus.BusEvent;
import im.crisp.app.network.serial.data.visitor.CrispAPIVisitorData;

public final class VisitorAddedEvent extends BusEvent {
    private final CrispAPIVisitorData visitor;

    public VisitorAddedEvent(CrispAPIVisitorData visitor) {
        this.visitor = visitor;
    }

    public CrispAPIVisitorData getVisitor() {
        return visitor;
    }
}
