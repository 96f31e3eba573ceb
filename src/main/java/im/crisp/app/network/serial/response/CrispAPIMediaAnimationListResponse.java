package im.crisp.app.network.serial.response;

import im.crisp.app.network.serial.data.CrispAPIEmptyData;
import im.crisp.app.network.serial.reason.CrispAPIMediaAnimationListReason;

/** Response to an animation list request; the results come through the socket. */
@SuppressWarnings("unused")
public final class CrispAPIMediaAnimationListResponse extends CrispAPIResponse<
        CrispAPIMediaAnimationListReason,
        CrispAPIEmptyData> {
}
