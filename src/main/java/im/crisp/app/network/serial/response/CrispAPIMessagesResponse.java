package im.crisp.app.network.serial.response;

import im.crisp.app.network.serial.data.message.CrispAPIMessageData;
import im.crisp.app.network.serial.reason.CrispAPIMessagesReason;

import java.util.List;

/** Response to a conversation's messages list. */
@SuppressWarnings("unused")
public final class CrispAPIMessagesResponse extends CrispAPIResponse<
        CrispAPIMessagesReason,
        List<CrispAPIMessageData>> {
}
