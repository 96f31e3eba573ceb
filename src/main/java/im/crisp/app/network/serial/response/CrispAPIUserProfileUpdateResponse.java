package im.crisp.app.network.serial.response;

import im.crisp.app.network.serial.data.CrispAPIEmptyData;
import im.crisp.app.network.serial.reason.CrispAPIUserProfileUpdateReason;

/** Response to a user's profile update. */
public final class CrispAPIUserProfileUpdateResponse extends CrispAPIResponse<
        CrispAPIUserProfileUpdateReason,
        CrispAPIEmptyData> {
}
