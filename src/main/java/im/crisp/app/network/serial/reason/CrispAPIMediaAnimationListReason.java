/*
 * Reason type for media animation list results, resolved from a code or string entirely by
 * CrispAPIReason.
 */
package im.crisp.app.network.serial.reason;

import androidx.annotation.Nullable;

public final class CrispAPIMediaAnimationListReason extends CrispAPIReason {

    public CrispAPIMediaAnimationListReason(int code) {
        super(code);
    }

    public CrispAPIMediaAnimationListReason(@Nullable String value) {
        super(value);
    }

}
