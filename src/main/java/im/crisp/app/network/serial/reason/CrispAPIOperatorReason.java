/*
 * Reason for single-operator results that maps "operator_not_found" to code -34 when base
 * resolution gives 0. Localization is inherited.
 */
package im.crisp.app.network.serial.reason;

import androidx.annotation.Nullable;

public final class CrispAPIOperatorReason extends CrispAPIReason {

    private static final String OPERATOR_NOT_FOUND_VALUE = "operator_not_found";
    public static final int OPERATOR_NOT_FOUND_CODE = -34;

    public CrispAPIOperatorReason(int code) {
        super(code);
    }

    public CrispAPIOperatorReason(@Nullable String value) {
        super(value);

        // Custom resolver
        if (code == 0 && OPERATOR_NOT_FOUND_VALUE.equals(value)) {
            // Only an exact match with code still 0 gets here; other values keep their code.
            code = OPERATOR_NOT_FOUND_CODE;
        }
    }

}
