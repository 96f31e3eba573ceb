package im.crisp.app.network.serial.response;

import im.crisp.app.network.serial.data.CrispAPIEmptyData;
import im.crisp.app.network.serial.reason.CrispAPIScheduleUpdateReason;

/** Response to a user's schedule update. */
@SuppressWarnings("unused")
public final class CrispAPIScheduleUpdateResponse extends CrispAPIResponse<
        CrispAPIScheduleUpdateReason,
        CrispAPIEmptyData> {
}
