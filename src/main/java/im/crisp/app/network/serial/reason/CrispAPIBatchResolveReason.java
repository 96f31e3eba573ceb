/*
 * Reason type for batch-resolve results, resolved from a code or string entirely by
 * CrispAPIReason.
 */
package im.crisp.app.network.serial.reason;

import androidx.annotation.Nullable;

public final class CrispAPIBatchResolveReason extends CrispAPIReason {

    public CrispAPIBatchResolveReason(int code) {
        super(code);
    }

    public CrispAPIBatchResolveReason(@Nullable String value) {
        super(value);
    }

}
