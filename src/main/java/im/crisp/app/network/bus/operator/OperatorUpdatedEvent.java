/*
 * Wraps one operator data object as a bus event; the reference is final, so each posted event
 * keeps the object it was built with.
 */
package im.crisp.app.network.bus.operator;

import im.crisp.app.network.bus.BusEvent;
import im.crisp.app.network.serial.data.CrispAPIOperatorData;

public final class OperatorUpdatedEvent extends BusEvent {
    private final CrispAPIOperatorData operator;

    public OperatorUpdatedEvent(CrispAPIOperatorData operator) {
        this.operator = operator;
    }

    public final CrispAPIOperatorData getOperator() {
        return operator;
    }
}
