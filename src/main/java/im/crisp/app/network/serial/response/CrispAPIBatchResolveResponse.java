package im.crisp.app.network.serial.response;

import im.crisp.app.network.serial.data.CrispAPIEmptyData;
import im.crisp.app.network.serial.reason.CrispAPIBatchResolveReason;

/** Response to a batch of conversations resolved. */
@SuppressWarnings("unused")
public final class CrispAPIBatchResolveResponse extends CrispAPIResponse<
        CrispAPIBatchResolveReason,
        CrispAPIEmptyData> {
}
