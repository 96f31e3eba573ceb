/*
 * Reason type for conversation open-state update results, resolved from a code or string by
 * CrispAPIReason.
 */
package im.crisp.app.network.serial.reason;

import androidx.annotation.Nullable;

public final class CrispAPIConversationStateOpenUpdateReason extends CrispAPIReason {

    public CrispAPIConversationStateOpenUpdateReason(int code) {
        super(code);
    }

    public CrispAPIConversationStateOpenUpdateReason(@Nullable String value) {
        super(value);
    }

}
