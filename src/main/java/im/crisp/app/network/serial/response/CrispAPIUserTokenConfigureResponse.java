package im.crisp.app.network.serial.response;

import im.crisp.app.network.serial.data.CrispAPIEmptyData;
import im.crisp.app.network.serial.reason.CrispAPIUserTokenConfigureReason;

/** Response to user token configuration. */
@SuppressWarnings("unused")
public final class CrispAPIUserTokenConfigureResponse extends CrispAPIResponse<
        CrispAPIUserTokenConfigureReason,
        CrispAPIEmptyData> {
}
