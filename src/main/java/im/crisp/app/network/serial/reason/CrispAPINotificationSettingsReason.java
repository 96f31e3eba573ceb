/*
 * Reason type for notification settings results, resolved from a code or string entirely by
 * CrispAPIReason.
 */
package im.crisp.app.network.serial.reason;

import androidx.annotation.Nullable;

public final class CrispAPINotificationSettingsReason extends CrispAPIReason {

    public CrispAPINotificationSettingsReason(int code) {
        super(code);
    }

    public CrispAPINotificationSettingsReason(@Nullable String value) {
        super(value);
    }

}
