/*
 * Message-update reason that adds "invalid_message_content" as code -32 after the shared message
 * resolution. Localization comes from CrispAPIMessageReason.
 */
package im.crisp.app.network.serial.reason;

import androidx.annotation.Nullable;

public final class CrispAPIMessageUpdateReason extends CrispAPIMessageReason {

    private static final String INVALID_MESSAGE_CONTENT_VALUE = "invalid_message_content";
    public static final int INVALID_MESSAGE_CONTENT_CODE = -32;

    public CrispAPIMessageUpdateReason(int code) {
        super(code);
    }

    public CrispAPIMessageUpdateReason(@Nullable String value) {
        super(value);

        // Custom resolver
        if (code == 0 && INVALID_MESSAGE_CONTENT_VALUE.equals(value)) {
            // Checked last, after the base and message resolvers, so it only fills in a code they
            // left at 0.
            code = INVALID_MESSAGE_CONTENT_CODE;
        }
    }

}
