/*
 * Reason type for conversation meta-update results, resolved from a code or string entirely by
 * CrispAPIReason.
 */
package im.crisp.app.network.serial.reason;

import androidx.annotation.Nullable;

public final class CrispAPIConversationMetaUpdateReason extends CrispAPIReason {

    public CrispAPIConversationMetaUpdateReason(int code) {
        super(code);
    }

    public CrispAPIConversationMetaUpdateReason(@Nullable String value) {
        super(value);
    }

}
