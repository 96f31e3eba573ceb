/*
 * Reason type for people data results, resolved from a code or string entirely by CrispAPIReason.
 */
package im.crisp.app.network.serial.reason;

import androidx.annotation.Nullable;

public final class CrispAPIPeopleDataReason extends CrispAPIReason {

    public CrispAPIPeopleDataReason(int code) {
        super(code);
    }

    public CrispAPIPeopleDataReason(@Nullable String value) {
        super(value);
    }

}
