package im.crisp.app.network.serial.response;

import im.crisp.app.network.serial.data.CrispAPIMemberData;
import im.crisp.app.network.serial.reason.CrispAPIOperatorsReason;

import java.util.List;

/** Response to an operators list. */
@SuppressWarnings("unused")
public final class CrispAPIOperatorsResponse extends CrispAPIResponse<
        CrispAPIOperatorsReason,
        List<CrispAPIMemberData>> {
}
