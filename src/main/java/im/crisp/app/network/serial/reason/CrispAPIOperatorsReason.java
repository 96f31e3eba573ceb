/*
 * Reason for operators list results that maps "operators_not_found" to code -35 when base
 * resolution gives 0. Localization is inherited.
 */
package im.crisp.app.network.serial.reason;

import androidx.annotation.Nullable;

public final class CrispAPIOperatorsReason extends CrispAPIReason {

    private static final String OPERATORS_NOT_FOUND_VALUE = "operators_not_found";
    public static final int OPERATORS_NOT_FOUND_CODE = -35;

    public CrispAPIOperatorsReason(int code) {
        super(code);
    }

    public CrispAPIOperatorsReason(@Nullable String value) {
        super(value);

        // Custom resolver
        if (code == 0 && OPERATORS_NOT_FOUND_VALUE.equals(value)) {
            // Runs only while code is 0, so a code already set by the base class is never
            // overwritten.
            code = OPERATORS_NOT_FOUND_CODE;
        }
    }

}
