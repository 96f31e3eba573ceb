package im.crisp.app.network.serial.response;

import im.crisp.app.network.serial.data.visitor.CrispAPIVisitorsCountData;
import im.crisp.app.network.serial.reason.CrispAPIVisitorsCountReason;

/** Response to visitors count. */
@SuppressWarnings("unused")
public final class CrispAPIVisitorsCountResponse extends CrispAPIResponse<
        CrispAPIVisitorsCountReason,
        CrispAPIVisitorsCountData> {
}
