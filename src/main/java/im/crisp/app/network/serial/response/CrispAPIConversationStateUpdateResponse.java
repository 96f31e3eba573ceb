package im.crisp.app.network.serial.response;

import im.crisp.app.network.serial.data.CrispAPIEmptyData;
import im.crisp.app.network.serial.reason.CrispAPIConversationStateUpdateReason;

/** Response to a conversation state update. */
@SuppressWarnings("unused")
public final class CrispAPIConversationStateUpdateResponse extends CrispAPIResponse<
        CrispAPIConversationStateUpdateReason,
        CrispAPIEmptyData> {
}
