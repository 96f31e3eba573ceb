package im.crisp.app.network.serial.response;

import im.crisp.app.network.serial.data.CrispAPIEmptyData;
import im.crisp.app.network.serial.reason.CrispAPIMessageUpdateReason;

/** Response to a message update. */
@SuppressWarnings("unused")
public final class CrispAPIMessageUpdateResponse extends CrispAPIResponse<
        CrispAPIMessageUpdateReason,
        CrispAPIEmptyData> {
}
