/*
 * Wraps one visitor data object as a bus event; the reference is final, so each posted event keeps
 * the object it was built with.
 */
package im.crisp.app.network.bus.visitor;

import im.crisp.app.network.bus.BusEvent;
import im.crisp.app.network.serial.data.visitor.CrispAPIVisitorData;

public final class VisitorUpdatedEvent extends BusEvent {
    private final CrispAPIVisitorData visitor;

    public VisitorUpdatedEvent(CrispAPIVisitorData visitor) {
        this.visitor = visitor;
    }

    public CrispAPIVisitorData getVisitor() {
        return visitor;
    }
}
