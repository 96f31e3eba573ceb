package im.crisp.app.network.serial.response;

import im.crisp.app.network.serial.data.visitor.CrispAPIVisitorData;
import im.crisp.app.network.serial.reason.CrispAPIVisitorsListReason;

import java.util.List;

/** Response to a visitors list. */
@SuppressWarnings("unused")
public final class CrispAPIVisitorsListResponse extends CrispAPIResponse<
        CrispAPIVisitorsListReason,
        List<CrispAPIVisitorData>> {
}
