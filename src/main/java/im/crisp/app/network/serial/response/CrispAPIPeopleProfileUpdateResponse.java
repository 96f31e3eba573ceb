package im.crisp.app.network.serial.response;

import im.crisp.app.network.serial.data.CrispAPIEmptyData;
import im.crisp.app.network.serial.reason.CrispAPIPeopleProfileUpdateReason;

/** Response to a people's profile update. */
@SuppressWarnings("unused")
public final class CrispAPIPeopleProfileUpdateResponse extends CrispAPIResponse<
        CrispAPIPeopleProfileUpdateReason,
        CrispAPIEmptyData> {
}
