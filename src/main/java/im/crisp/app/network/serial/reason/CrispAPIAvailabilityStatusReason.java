/*
 * Reason type for availability-status API results, built from a numeric code or a server string
 * and resolved entirely by CrispAPIReason.
 */
package im.crisp.app.network.serial.reason;

import androidx.annotation.Nullable;

public final class CrispAPIAvailabilityStatusReason extends CrispAPIReason {

    public CrispAPIAvailabilityStatusReason(int code) {
        super(code);
    }

    public CrispAPIAvailabilityStatusReason(@Nullable String value) {
        super(value);
    }

}
