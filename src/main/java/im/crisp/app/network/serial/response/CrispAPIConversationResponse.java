package im.crisp.app.network.serial.response;

import im.crisp.app.network.serial.data.conversation.CrispAPIConversationData;
import im.crisp.app.network.serial.reason.CrispAPIConversationReason;

/** Response to a conversation. */
@SuppressWarnings("unused")
public final class CrispAPIConversationResponse extends CrispAPIResponse<
        CrispAPIConversationReason,
        CrispAPIConversationData> {
}
