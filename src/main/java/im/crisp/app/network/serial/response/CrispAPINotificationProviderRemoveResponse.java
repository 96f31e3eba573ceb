package im.crisp.app.network.serial.response;

import im.crisp.app.network.serial.data.CrispAPIEmptyData;
import im.crisp.app.network.serial.reason.CrispAPINotificationProviderRemoveReason;

/** Response to a notification provider removal. */
@SuppressWarnings("unused")
public final class CrispAPINotificationProviderRemoveResponse extends CrispAPIResponse<
        CrispAPINotificationProviderRemoveReason,
        CrispAPIEmptyData> {
}
