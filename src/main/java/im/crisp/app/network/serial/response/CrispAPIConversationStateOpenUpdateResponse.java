package im.crisp.app.network.serial.response;

import im.crisp.app.network.serial.data.CrispAPIEmptyData;
import im.crisp.app.network.serial.reason.CrispAPIConversationStateOpenUpdateReason;

/** Response to a conversation open state update. */
@SuppressWarnings("unused")
public final class CrispAPIConversationStateOpenUpdateResponse extends CrispAPIResponse<
        CrispAPIConversationStateOpenUpdateReason,
        CrispAPIEmptyData> {
}
