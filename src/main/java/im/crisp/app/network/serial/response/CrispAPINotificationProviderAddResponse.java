package im.crisp.app.network.serial.response;

import im.crisp.app.network.serial.data.CrispAPIEmptyData;
import im.crisp.app.network.serial.reason.CrispAPINotificationProviderAddReason;

/** Response to a notification provider addition. */
@SuppressWarnings("unused")
public final class CrispAPINotificationProviderAddResponse extends CrispAPIResponse<
        CrispAPINotificationProviderAddReason,
        CrispAPIEmptyData> {
}
