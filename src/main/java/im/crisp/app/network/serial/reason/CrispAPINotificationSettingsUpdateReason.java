/*
 * Reason type for notification settings update results, resolved from a code or string entirely by
 * CrispAPIReason.
 */
package im.crisp.app.network.serial.reason;

import androidx.annotation.Nullable;

public final class CrispAPINotificationSettingsUpdateReason extends CrispAPIReason {

    public CrispAPINotificationSettingsUpdateReason(int code) {
        super(code);
    }

    public CrispAPINotificationSettingsUpdateReason(@Nullable String value) {
        super(value);
    }

}
