/*
 * Reason for logout results that maps "session_deleted" to code 12 when base resolution gives 0.
 * getLocalized returns null for that code and otherwise defers to the base class.
 */
package im.crisp.app.network.serial.reason;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class CrispAPILogoutReason extends CrispAPIReason {

    private static final String SESSION_DELETED_VALUE = "session_deleted";
    public static final int SESSION_DELETED_CODE = 12;

    public CrispAPILogoutReason(int code) {
        super(code);
    }

    public CrispAPILogoutReason(@Nullable String value) {
        super(value);

        // Custom resolver
        if (code == 0 && SESSION_DELETED_VALUE.equals(value)) {
            // Only runs for an exact match while code is still 0, so base-recognised codes are
            // never replaced.
            code = SESSION_DELETED_CODE;
        }
    }

    @Nullable
    @Override
    public String getLocalized(@NonNull Context context) {
        // Code 12 yields no text, e.g. a reason built from "session_deleted" localizes to null.
        if (code == SESSION_DELETED_CODE) {
            return null;
        }
        return super.getLocalized(context);
    }

}
