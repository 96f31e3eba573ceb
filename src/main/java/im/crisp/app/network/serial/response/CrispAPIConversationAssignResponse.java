package im.crisp.app.network.serial.response;

import im.crisp.app.network.serial.data.CrispAPIEmptyData;
import im.crisp.app.network.serial.reason.CrispAPIConversationAssignReason;

/** Response to a conversation assignment. */
@SuppressWarnings("unused")
public final class CrispAPIConversationAssignResponse extends CrispAPIResponse<
        CrispAPIConversationAssignReason,
        CrispAPIEmptyData> {
}
