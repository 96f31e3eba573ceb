/*
 * Reason type for people data update results, resolved from a code or string by CrispAPIReason.
 */
package im.crisp.app.network.serial.reason;

import androidx.annotation.Nullable;

public final class CrispAPIPeopleDataUpdateReason extends CrispAPIReason {

    public CrispAPIPeopleDataUpdateReason(int code) {
        super(code);
    }

    public CrispAPIPeopleDataUpdateReason(@Nullable String value) {
        super(value);
    }

}
