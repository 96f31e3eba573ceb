package im.crisp.app.network.serial.response;

import im.crisp.app.network.serial.data.conversation.CrispAPIConversationPage;
import im.crisp.app.network.serial.reason.CrispAPIConversationPagesReason;

import java.util.List;

/** Response to a conversation's pages list. */
@SuppressWarnings("unused")
public final class CrispAPIConversationPagesResponse extends CrispAPIResponse<
        CrispAPIConversationPagesReason,
        List<CrispAPIConversationPage>> {
}
