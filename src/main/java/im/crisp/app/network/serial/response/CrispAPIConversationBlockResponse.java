package im.crisp.app.network.serial.response;

import im.crisp.app.network.serial.data.CrispAPIEmptyData;
import im.crisp.app.network.serial.reason.CrispAPIConversationBlockReason;

/** Response to a conversation block. */
@SuppressWarnings("unused")
public final class CrispAPIConversationBlockResponse extends CrispAPIResponse<
        CrispAPIConversationBlockReason,
        CrispAPIEmptyData> {
}
