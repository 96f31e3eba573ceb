package im.crisp.app.network.serial.response;

import im.crisp.app.network.serial.data.visitor.CrispAPIVisitorsMapPinpointData;
import im.crisp.app.network.serial.reason.CrispAPIVisitorsMapPinpointReason;

import java.util.List;

/** Response to a map pinpoint list. */
@SuppressWarnings("unused")
public final class CrispAPIVisitorsMapPinpointResponse extends CrispAPIResponse<
        CrispAPIVisitorsMapPinpointReason,
        List<CrispAPIVisitorsMapPinpointData>> {
}
