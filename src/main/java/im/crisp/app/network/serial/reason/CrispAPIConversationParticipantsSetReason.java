/*
 * Reason for conversation participants-set results that maps "session_email_required" to code -20
 * when base resolution yields 0. Localization is inherited unchanged.
 */
package im.crisp.app.network.serial.reason;

import androidx.annotation.Nullable;

public final class CrispAPIConversationParticipantsSetReason extends CrispAPIReason {

    private static final String SESSION_EMAIL_REQUIRED_VALUE = "session_email_required";
    public static final int SESSION_EMAIL_REQUIRED_CODE = -20;

    public CrispAPIConversationParticipantsSetReason(int code) {
        super(code);
    }

    public CrispAPIConversationParticipantsSetReason(@Nullable String value) {
        super(value);

        // Custom resolver
        if (code == 0 && SESSION_EMAIL_REQUIRED_VALUE.equals(value)) {
            // Reached only for an exact match with code still 0, so a nonzero base code is never
            // overwritten.
            code = SESSION_EMAIL_REQUIRED_CODE;
        }
    }

}
