package im.crisp.app.network.serial.response;

import im.crisp.app.network.serial.data.CrispAPIEmptyData;
import im.crisp.app.network.serial.reason.CrispAPIMessageRemoveReason;

/** Response to a message removal. */
@SuppressWarnings("unused")
public final class CrispAPIMessageRemoveResponse extends CrispAPIResponse<
        CrispAPIMessageRemoveReason,
        CrispAPIEmptyData> {
}
