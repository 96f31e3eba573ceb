/*
 * Carries one operator object together with a flag that records whether the selection came from
 * the space key. Both fields are final and are set once by one of two constructors.
 */
package im.crisp.app.network.bus.commands;

import im.crisp.app.network.bus.BusEvent;
import im.crisp.app.network.serial.data.CrispAPIOperatorData;

public final class MentionedOperatorSelectedEvent extends BusEvent {

    private final CrispAPIOperatorData selectedOperator;
    private final boolean fromSpaceKey;

    /**
     * This single-argument form is for callers that have no key context, so the flag is set to
     * false.
     */
    public MentionedOperatorSelectedEvent(CrispAPIOperatorData operator) {
        this.selectedOperator = operator;
        this.fromSpaceKey = false;
    }

    public MentionedOperatorSelectedEvent(CrispAPIOperatorData operator, boolean fromSpaceKey) {
        this.selectedOperator = operator;
        this.fromSpaceKey = fromSpaceKey;
    }

    public final CrispAPIOperatorData getOperator() {
        return this.selectedOperator;
    }

    public final boolean isFromSpaceKey() {
        return fromSpaceKey;
    }

}
