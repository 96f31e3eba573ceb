package im.crisp.app.network.serial.response;

import im.crisp.app.network.serial.data.conversation.CrispAPIConversationData;
import im.crisp.app.network.serial.reason.CrispAPIConversationsReason;

import java.util.List;

/** Response to a conversations list. */
@SuppressWarnings("unused")
public final class CrispAPIConversationsResponse extends CrispAPIResponse<
        CrispAPIConversationsReason,
        List<CrispAPIConversationData>> {
}
