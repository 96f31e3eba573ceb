package im.crisp.app.network.serial.response;

import im.crisp.app.network.serial.data.people.CrispAPIPeopleDataData;
import im.crisp.app.network.serial.reason.CrispAPIPeopleDataReason;

/** Response to a people's data. */
@SuppressWarnings("unused")
public final class CrispAPIPeopleDataResponse extends CrispAPIResponse<
        CrispAPIPeopleDataReason,
        CrispAPIPeopleDataData> {
}
