/*
 * Reason type for single-conversation results, resolved from a code or string entirely by
 * CrispAPIReason.
 */
package im.crisp.app.network.serial.reason;

import androidx.annotation.Nullable;

public final class CrispAPIConversationReason extends CrispAPIReason {

    public CrispAPIConversationReason(int code) {
        super(code);
    }

    public CrispAPIConversationReason(@Nullable String value) {
        super(value);
    }

}
