/*
 * Reason type for batch-read results, resolved from a code or string entirely by CrispAPIReason.
 */
package im.crisp.app.network.serial.reason;

import androidx.annotation.Nullable;

public final class CrispAPIBatchReadReason extends CrispAPIReason {

    public CrispAPIBatchReadReason(int code) {
        super(code);
    }

    public CrispAPIBatchReadReason(@Nullable String value) {
        super(value);
    }

}
