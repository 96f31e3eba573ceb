/*
 * Reason type for notification provider add results, resolved from a code or string by
 * CrispAPIReason.
 */
package im.crisp.app.network.serial.reason;

import androidx.annotation.Nullable;

public final class CrispAPINotificationProviderAddReason extends CrispAPIReason {

    public CrispAPINotificationProviderAddReason(int code) {
        super(code);
    }

    public CrispAPINotificationProviderAddReason(@Nullable String value) {
        super(value);
    }

}
