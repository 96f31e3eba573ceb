package im.crisp.app.network.serial.response;

import im.crisp.app.network.serial.data.CrispAPIEmptyData;
import im.crisp.app.network.serial.reason.CrispAPIConversationDeleteReason;

/** Response to a conversation deletion. */
@SuppressWarnings("unused")
public final class CrispAPIConversationDeleteResponse extends CrispAPIResponse<
        CrispAPIConversationDeleteReason,
        CrispAPIEmptyData> {
}
