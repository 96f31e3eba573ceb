/*
 * Reason for conversation-initiate results that maps the "initiated" string to code 10 after base
 * resolution. That code has no localized text.
 */
package im.crisp.app.network.serial.reason;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class CrispAPIConversationInitiateReason extends CrispAPIReason {

    private static final String INITIATED_VALUE = "initiated";
    public static final int INITIATED_CODE = 10;

    public CrispAPIConversationInitiateReason(int code) {
        super(code);
    }

    public CrispAPIConversationInitiateReason(@Nullable String value) {
        super(value);

        // Custom resolver
        if (code == 0 && INITIATED_VALUE.equals(value)) {
            code = INITIATED_CODE;
        }
    }

    @Nullable
    @Override
    public String getLocalized(@NonNull Context context) {
        // Code 10 returns null; every other code keeps the base localization.
        if (code == INITIATED_CODE) return null;
        return super.getLocalized(context);
    }
}
