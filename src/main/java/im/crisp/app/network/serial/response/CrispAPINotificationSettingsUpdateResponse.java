package im.crisp.app.network.serial.response;

import im.crisp.app.network.serial.data.CrispAPIEmptyData;
import im.crisp.app.network.serial.reason.CrispAPINotificationSettingsUpdateReason;

/** Response to a notification settings update. */
@SuppressWarnings("unused")
public final class CrispAPINotificationSettingsUpdateResponse extends CrispAPIResponse<
        CrispAPINotificationSettingsUpdateReason,
        CrispAPIEmptyData> {
}
