package im.crisp.app.network.serial.response;

import im.crisp.app.network.serial.data.CrispAPIEmptyData;
import im.crisp.app.network.serial.reason.CrispAPIConversationReadUpdateReason;

/** Response to a conversation marked as read. */
@SuppressWarnings("unused")
public final class CrispAPIConversationReadUpdateResponse extends CrispAPIResponse<
        CrispAPIConversationReadUpdateReason,
        CrispAPIEmptyData> {
}
