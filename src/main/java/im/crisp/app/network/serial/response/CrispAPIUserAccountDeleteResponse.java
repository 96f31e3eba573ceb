package im.crisp.app.network.serial.response;

import im.crisp.app.network.serial.data.CrispAPIEmptyData;
import im.crisp.app.network.serial.reason.CrispAPIUserAccountDeleteReason;

/** Response to a user account deletion. */
@SuppressWarnings("unused")
public final class CrispAPIUserAccountDeleteResponse extends CrispAPIResponse<
        CrispAPIUserAccountDeleteReason,
        CrispAPIEmptyData> {
}
