package im.crisp.app.network.serial.response;

import im.crisp.app.network.serial.data.CrispAPIOperatorData;
import im.crisp.app.network.serial.reason.CrispAPIOperatorReason;

/** Response to an operator. */
@SuppressWarnings("unused")
public final class CrispAPIOperatorResponse extends CrispAPIResponse<
        CrispAPIOperatorReason,
        CrispAPIOperatorData> {
}
