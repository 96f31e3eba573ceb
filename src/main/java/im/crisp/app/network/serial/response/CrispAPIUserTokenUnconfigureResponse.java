package im.crisp.app.network.serial.response;

import im.crisp.app.network.serial.data.CrispAPIEmptyData;
import im.crisp.app.network.serial.reason.CrispAPIUserTokenUnconfigureReason;

/** Response to user token unconfiguration. */
@SuppressWarnings("unused")
public final class CrispAPIUserTokenUnconfigureResponse extends CrispAPIResponse<
        CrispAPIUserTokenUnconfigureReason,
        CrispAPIEmptyData> {
}
