/*
 * Reason type for conversation state-update results, resolved from a code or string entirely by
 * CrispAPIReason.
 */
package im.crisp.app.network.serial.reason;

import androidx.annotation.Nullable;

public final class CrispAPIConversationStateUpdateReason extends CrispAPIReason {

    public CrispAPIConversationStateUpdateReason(int code) {
        super(code);
    }

    public CrispAPIConversationStateUpdateReason(@Nullable String value) {
        super(value);
    }

}
