/*
 * Reason for helpdesk articles results that maps "locale_not_found" to code -23 when base
 * resolution gives 0. Localization is inherited.
 */
package im.crisp.app.network.serial.reason;

import androidx.annotation.Nullable;

public final class CrispAPIHelpdeskArticlesReason extends CrispAPIReason {

    private static final String LOCALE_NOT_FOUND_VALUE = "locale_not_found";
    public static final int LOCALE_NOT_FOUND_CODE = -23;

    public CrispAPIHelpdeskArticlesReason(int code) {
        super(code);
    }

    public CrispAPIHelpdeskArticlesReason(@Nullable String value) {
        super(value);

        // Custom resolver
        if (code == 0 && LOCALE_NOT_FOUND_VALUE.equals(value)) {
            // Only an exact match with code still 0 reaches here; null or unknown strings stay 0.
            code = LOCALE_NOT_FOUND_CODE;
        }
    }

}
