package im.crisp.app.network.serial.response;

import im.crisp.app.network.serial.data.CrispAPIScheduleData;
import im.crisp.app.network.serial.reason.CrispAPIScheduleGetReason;

/** Response to a user's schedule. */
@SuppressWarnings("unused")
public final class CrispAPIScheduleGetResponse extends CrispAPIResponse<
        CrispAPIScheduleGetReason,
        CrispAPIScheduleData> {
}
