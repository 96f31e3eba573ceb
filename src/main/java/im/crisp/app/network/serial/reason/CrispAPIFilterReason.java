/*
 * Reason type for filter results, resolved from a code or string entirely by CrispAPIReason.
 */
package im.crisp.app.network.serial.reason;

import androidx.annotation.Nullable;

public final class CrispAPIFilterReason extends CrispAPIReason {

    public CrispAPIFilterReason(int code) {
        super(code);
    }

    public CrispAPIFilterReason(@Nullable String value) {
        super(value);
    }

}
