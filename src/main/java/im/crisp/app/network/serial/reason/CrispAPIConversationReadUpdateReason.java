/*
 * Reason type for conversation read-update results, resolved from a code or string entirely by
 * CrispAPIReason.
 */
package im.crisp.app.network.serial.reason;

import androidx.annotation.Nullable;

public final class CrispAPIConversationReadUpdateReason extends CrispAPIReason {

    public CrispAPIConversationReadUpdateReason(int code) {
        super(code);
    }

    public CrispAPIConversationReadUpdateReason(@Nullable String value) {
        super(value);
    }

}
