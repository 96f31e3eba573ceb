package im.crisp.app.network.serial.response;

import im.crisp.app.network.serial.data.people.CrispAPIPeopleProfileData;
import im.crisp.app.network.serial.reason.CrispAPIPeopleProfileReason;

/** Response to a people's profile. */
@SuppressWarnings("unused")
public final class CrispAPIPeopleProfileResponse extends CrispAPIResponse<
        CrispAPIPeopleProfileReason,
        CrispAPIPeopleProfileData> {
}
