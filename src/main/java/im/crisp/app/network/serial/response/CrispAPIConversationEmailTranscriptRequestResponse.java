package im.crisp.app.network.serial.response;

import im.crisp.app.network.serial.data.CrispAPIEmptyData;
import im.crisp.app.network.serial.reason.CrispAPIConversationEmailTranscriptRequestReason;

/** Response to a conversation transcript request. */
@SuppressWarnings("unused")
public final class CrispAPIConversationEmailTranscriptRequestResponse extends CrispAPIResponse<
        CrispAPIConversationEmailTranscriptRequestReason,
        CrispAPIEmptyData> {
}
