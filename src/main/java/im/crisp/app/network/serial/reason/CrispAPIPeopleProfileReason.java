/*
 * Reason type for people profile results, resolved from a code or string entirely by
 * CrispAPIReason.
 */
package im.crisp.app.network.serial.reason;

import androidx.annotation.Nullable;

public final class CrispAPIPeopleProfileReason extends CrispAPIReason {

    public CrispAPIPeopleProfileReason(int code) {
        super(code);
    }

    public CrispAPIPeopleProfileReason(@Nullable String value) {
        super(value);
    }

}
