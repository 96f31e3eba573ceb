package im.crisp.app.network.serial.response;

import im.crisp.app.network.serial.data.CrispAPIEmptyData;
import im.crisp.app.network.serial.reason.CrispAPIConversationInitiateReason;

/** Response to a conversation initiation. */
@SuppressWarnings("unused")
public final class CrispAPIConversationInitiateResponse extends CrispAPIResponse<
        CrispAPIConversationInitiateReason,
        CrispAPIEmptyData> {
}
