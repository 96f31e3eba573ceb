package im.crisp.app.network.serial.response;

import im.crisp.app.network.serial.data.CrispAPIConversationCreateData;
import im.crisp.app.network.serial.reason.CrispAPIConversationCreateReason;

/** Response to a conversation creation. */
@SuppressWarnings("unused")
public final class CrispAPIConversationCreateResponse extends CrispAPIResponse<
        CrispAPIConversationCreateReason,
        CrispAPIConversationCreateData> {
}
