package im.crisp.app.network.serial.response;

import im.crisp.app.network.serial.data.CrispAPIEmptyData;
import im.crisp.app.network.serial.reason.CrispAPIBatchReadReason;

/** Response to a batch of conversations marked as read. */
@SuppressWarnings("unused")
public final class CrispAPIBatchReadResponse extends CrispAPIResponse<
        CrispAPIBatchReadReason,
        CrispAPIEmptyData> {
}
