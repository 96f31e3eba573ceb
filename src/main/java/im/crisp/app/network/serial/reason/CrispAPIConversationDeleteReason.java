/*
 * Reason type for conversation-delete results, resolved from a code or string entirely by
 * CrispAPIReason.
 */
package im.crisp.app.network.serial.reason;

import androidx.annotation.Nullable;

public final class CrispAPIConversationDeleteReason extends CrispAPIReason {

    public CrispAPIConversationDeleteReason(int code) {
        super(code);
    }

    public CrispAPIConversationDeleteReason(@Nullable String value) {
        super(value);
    }

}
