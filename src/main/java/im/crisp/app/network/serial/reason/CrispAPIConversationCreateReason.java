/*
 * Reason type for conversation-create results, resolved from a code or string entirely by
 * CrispAPIReason.
 */
package im.crisp.app.network.serial.reason;

import androidx.annotation.Nullable;

public final class CrispAPIConversationCreateReason extends CrispAPIReason {

    public CrispAPIConversationCreateReason(int code) {
        super(code);
    }

    public CrispAPIConversationCreateReason(@Nullable String value) {
        super(value);
    }

}
