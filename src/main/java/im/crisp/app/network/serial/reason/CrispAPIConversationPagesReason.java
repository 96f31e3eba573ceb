/*
 * Reason type for conversation pages results, resolved from a code or string entirely by
 * CrispAPIReason.
 */
package im.crisp.app.network.serial.reason;

import androidx.annotation.Nullable;

public final class CrispAPIConversationPagesReason extends CrispAPIReason {

    public CrispAPIConversationPagesReason(int code) {
        super(code);
    }

    public CrispAPIConversationPagesReason(@Nullable String value) {
        super(value);
    }

}
