package im.crisp.app.network.serial.response;

import im.crisp.app.network.serial.data.CrispAPIEmptyData;
import im.crisp.app.network.serial.reason.CrispAPIConversationMetaUpdateReason;

/** Response to a conversation meta update. */
@SuppressWarnings("unused")
public final class CrispAPIConversationMetaUpdateResponse extends CrispAPIResponse<
        CrispAPIConversationMetaUpdateReason,
        CrispAPIEmptyData> {
}
