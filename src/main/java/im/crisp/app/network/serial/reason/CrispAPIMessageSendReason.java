/*
 * Message-send reason that adds "too_many_messages" as code -31 after the shared message
 * resolution. Localization comes from CrispAPIMessageReason.
 */
package im.crisp.app.network.serial.reason;

import androidx.annotation.Nullable;

public final class CrispAPIMessageSendReason extends CrispAPIMessageReason {

    private static final String TOO_MANY_MESSAGES_VALUE = "too_many_messages";
    public static final int TOO_MANY_MESSAGES_CODE = -31;

    public CrispAPIMessageSendReason(int code) {
        super(code);
    }

    public CrispAPIMessageSendReason(@Nullable String value) {
        super(value);

        // Custom resolver
        if (code == 0 && TOO_MANY_MESSAGES_VALUE.equals(value)) {
            // Reached only when both the base and message resolvers left 0, e.g.
            // "too_many_messages" becomes -31.
            code = TOO_MANY_MESSAGES_CODE;
        }
    }

}
