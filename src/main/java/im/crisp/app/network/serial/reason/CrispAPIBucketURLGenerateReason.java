/*
 * Reason type for bucket URL generation results, resolved from a code or string by CrispAPIReason.
 */
package im.crisp.app.network.serial.reason;

import androidx.annotation.Nullable;

public final class CrispAPIBucketURLGenerateReason extends CrispAPIReason {

    public CrispAPIBucketURLGenerateReason(int code) {
        super(code);
    }

    public CrispAPIBucketURLGenerateReason(@Nullable String value) {
        super(value);
    }

}
