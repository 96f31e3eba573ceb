package im.crisp.app.network.serial.response;

import im.crisp.app.network.serial.data.CrispAPIEmptyData;
import im.crisp.app.network.serial.reason.CrispAPIPeopleDataUpdateReason;

/** Response to a people's data save. */
@SuppressWarnings("unused")
public final class CrispAPIPeopleDataUpdateResponse extends CrispAPIResponse<
        CrispAPIPeopleDataUpdateReason,
        CrispAPIEmptyData> {
}
