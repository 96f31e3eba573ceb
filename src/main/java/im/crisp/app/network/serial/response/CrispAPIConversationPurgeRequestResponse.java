package im.crisp.app.network.serial.response;

import im.crisp.app.network.serial.data.CrispAPIEmptyData;
import im.crisp.app.network.serial.reason.CrispAPIConversationPurgeRequestReason;

/** Response to a conversation purge request. */
@SuppressWarnings("unused")
public final class CrispAPIConversationPurgeRequestResponse extends CrispAPIResponse<
        CrispAPIConversationPurgeRequestReason,
        CrispAPIEmptyData> {
}
