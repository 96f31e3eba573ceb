package im.crisp.app.network.serial.response;

import im.crisp.app.network.serial.data.CrispAPIEmptyData;
import im.crisp.app.network.serial.reason.CrispAPIRecoverReason;

/** Response to a password recovery. */
@SuppressWarnings("unused")
public final class CrispAPIRecoverResponse extends CrispAPIResponse<
        CrispAPIRecoverReason,
        CrispAPIEmptyData> {
}
