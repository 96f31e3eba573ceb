/*
 * Wraps one operator data object as a bus event; the object is set once in the constructor and
 * read back unchanged through the getter.
 */
package im.crisp.app.network.bus.operator;

import im.crisp.app.network.bus.BusEvent;
import im.crisp.app.network.serial.data.CrispAPIOperatorData;

public final class OperatorAddedEvent extends BusEvent {
    private final CrispAPIOperatorData operator;

    public OperatorAddedEvent(CrispAPIOperatorData operator) {
        this.operator = operator;
    }

    public final CrispAPIOperatorData getOperator() {
        return operator;
    }
}
