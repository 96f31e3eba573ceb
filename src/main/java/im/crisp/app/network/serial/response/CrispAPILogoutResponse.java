package im.crisp.app.network.serial.response;

import im.crisp.app.network.serial.data.CrispAPIEmptyData;
import im.crisp.app.network.serial.reason.CrispAPILogoutReason;

/** Response to a logout. */
@SuppressWarnings("unused")
public final class CrispAPILogoutResponse extends CrispAPIResponse<
        CrispAPILogoutReason,
        CrispAPIEmptyData> {
}
