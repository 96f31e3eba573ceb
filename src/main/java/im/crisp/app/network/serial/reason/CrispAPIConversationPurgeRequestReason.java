/*
 * Reason for conversation purge-request results that maps "session_not_online" to code -21 after
 * base resolution. getLocalized replaces that code's text with the profile-clear failure string
 * and defers every other code to the base class.
 */
package im.crisp.app.network.serial.reason;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import im.crisp.app.R;

public final class CrispAPIConversationPurgeRequestReason extends CrispAPIReason {

    private static final String SESSION_NOT_ONLINE_VALUE = "session_not_online";
    public static final int SESSION_NOT_ONLINE_CODE = -21;

    public CrispAPIConversationPurgeRequestReason(int code) {
        super(code);
    }

    public CrispAPIConversationPurgeRequestReason(@Nullable String value) {
        super(value);

        // Custom resolver
        if (code == 0 && SESSION_NOT_ONLINE_VALUE.equals(value)) {
            // Set only when the base constructor left code at 0 and the value matches exactly;
            // null stays at 0.
            code = SESSION_NOT_ONLINE_CODE;
        }
    }

    @Override
    @NonNull
    public String getLocalized(@NonNull Context context) {
        // For -21, e.g. built from "session_not_online", the profile-clear failure resource is
        // returned instead of base text.
        if (code == SESSION_NOT_ONLINE_CODE) {
            return context.getString(R.string.people_profile_clear_snackbar_failure);
        }
        return super.getLocalized(context);
    }
}
