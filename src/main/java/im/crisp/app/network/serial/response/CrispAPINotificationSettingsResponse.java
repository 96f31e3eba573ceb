package im.crisp.app.network.serial.response;

import im.crisp.app.network.serial.data.CrispAPINotificationSettingsData;
import im.crisp.app.network.serial.reason.CrispAPINotificationSettingsReason;

/** Response to a user's notification settings. */
@SuppressWarnings("unused")
public final class CrispAPINotificationSettingsResponse extends CrispAPIResponse<
        CrispAPINotificationSettingsReason,
        CrispAPINotificationSettingsData> {
}
