/*
 * Reason for notification provider removal that maps "removed" to 14 and "provider_not_found" to
 * -33 when base resolution gives 0. The lookup goes through two parallel lists indexed together.
 * getLocalized returns null for code 14 and defers every other code to the base class, so the -33
 * error keeps base text.
 */
package im.crisp.app.network.serial.reason;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.List;

public final class CrispAPINotificationProviderRemoveReason extends CrispAPIReason {

    private static final String REMOVED_VALUE = "removed";
    public static final int REMOVED_CODE = 14;
    private static final String PROVIDER_NOT_FOUND_VALUE = "provider_not_found";
    public static final int PROVIDER_NOT_FOUND_CODE = -33;
    /**
     * Order must match notificationProviderRemoveValues: index 0 is 14 for "removed", index 1 is
     * -33 for "provider_not_found".
     */
    private static final List<Integer> notificationProviderRemoveCodes = Arrays.asList(REMOVED_CODE, PROVIDER_NOT_FOUND_CODE);
    private static final List<String> notificationProviderRemoveValues = Arrays.asList(REMOVED_VALUE, PROVIDER_NOT_FOUND_VALUE);

    public CrispAPINotificationProviderRemoveReason(int code) {
        super(code);
    }

    public CrispAPINotificationProviderRemoveReason(@Nullable String value) {
        super(value);

        // Custom resolver
        if (code == 0) {
            // indexOf returns -1 for null or unlisted strings, leaving code at 0 rather than
            // throwing.
            int ignoreIndex = notificationProviderRemoveValues.indexOf(value);
            code = (ignoreIndex != -1) ? notificationProviderRemoveCodes.get(ignoreIndex) : 0;
        }
    }

    @Nullable
    @Override
    public String getLocalized(@NonNull Context context) {
        // Code 14 yields null; -33 and all other codes use the base localization.
        if (code == REMOVED_CODE) {
            return null;
        }
        return super.getLocalized(context);
    }
}
