package im.crisp.app.network.serial.response;

import im.crisp.app.network.serial.data.CrispAPIEmptyData;
import im.crisp.app.network.serial.reason.CrispAPIConversationParticipantsSetReason;

/** Response to a conversation's participants save. */
@SuppressWarnings("unused")
public final class CrispAPIConversationParticipantsSetResponse extends CrispAPIResponse<
        CrispAPIConversationParticipantsSetReason,
        CrispAPIEmptyData> {
}
