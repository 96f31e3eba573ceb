/*
 * Reason for conversation-assign results that adds the "assigned" string as code 9 on top of the
 * base resolution. It also gives that code no localized text.
 */
package im.crisp.app.network.serial.reason;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class CrispAPIConversationAssignReason extends CrispAPIReason {

    private static final String ASSIGNED_VALUE = "assigned";
    public static final int ASSIGNED_CODE = 9;

    public CrispAPIConversationAssignReason(int code) {
        super(code);
    }

    public CrispAPIConversationAssignReason(@Nullable String value) {
        super(value);

        // Custom resolver
        if (code == 0) {
            // Only fills in when the base constructor left code at 0, so a base mapping always
            // wins; a null or other value keeps 0.
            code = (ASSIGNED_VALUE.equals(value)) ? ASSIGNED_CODE : 0;
        }
    }

    @Nullable
    @Override
    public String getLocalized(@NonNull Context context) {
        // Code 9 yields null instead of base text, e.g. a reason built from "assigned" localizes
        // to nothing.
        if (code == ASSIGNED_CODE) {
            return null;
        }
        return super.getLocalized(context);
    }
}
