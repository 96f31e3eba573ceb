package im.crisp.app.network.serial.response;

import im.crisp.app.network.serial.data.CrispAPIMessageSendData;
import im.crisp.app.network.serial.reason.CrispAPIMessageSendReason;

/** Response to a message sent. */
@SuppressWarnings("unused")
public final class CrispAPIMessageSendResponse extends CrispAPIResponse<
        CrispAPIMessageSendReason,
        CrispAPIMessageSendData> {
}
