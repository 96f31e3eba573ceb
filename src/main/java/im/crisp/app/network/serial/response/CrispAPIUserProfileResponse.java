package im.crisp.app.network.serial.response;

import im.crisp.app.network.serial.data.CrispAPIUserProfileData;
import im.crisp.app.network.serial.reason.CrispAPIUserProfileReason;

/** Response to a user's profile. */
public final class CrispAPIUserProfileResponse extends CrispAPIResponse<
        CrispAPIUserProfileReason,
        CrispAPIUserProfileData> {
}
