/*
 * Reason type for messages list results, resolved from a code or string entirely by
 * CrispAPIReason.
 */
package im.crisp.app.network.serial.reason;

import androidx.annotation.Nullable;

public final class CrispAPIMessagesReason extends CrispAPIReason {

    public CrispAPIMessagesReason(int code) {
        super(code);
    }

    public CrispAPIMessagesReason(@Nullable String value) {
        super(value);
    }

}
