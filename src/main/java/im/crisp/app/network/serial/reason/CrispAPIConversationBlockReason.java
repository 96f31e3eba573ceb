/*
 * Reason type for conversation-block results, resolved from a code or string entirely by
 * CrispAPIReason.
 */
package im.crisp.app.network.serial.reason;

import androidx.annotation.Nullable;

public final class CrispAPIConversationBlockReason extends CrispAPIReason {

    public CrispAPIConversationBlockReason(int code) {
        super(code);
    }

    public CrispAPIConversationBlockReason(@Nullable String value) {
        super(value);
    }

}
