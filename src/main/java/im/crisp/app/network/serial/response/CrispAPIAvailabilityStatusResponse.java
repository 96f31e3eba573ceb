package im.crisp.app.network.serial.response;

import im.crisp.app.network.serial.data.CrispAPIAvailabilityStatusData;
import im.crisp.app.network.serial.reason.CrispAPIAvailabilityStatusReason;

/** Response to a user's availability status. */
@SuppressWarnings("unused")
public final class CrispAPIAvailabilityStatusResponse extends CrispAPIResponse<
        CrispAPIAvailabilityStatusReason,
        CrispAPIAvailabilityStatusData> {
}
