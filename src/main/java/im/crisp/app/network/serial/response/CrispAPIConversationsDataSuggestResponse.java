package im.crisp.app.network.serial.response;

import im.crisp.app.network.serial.data.conversation.CrispAPIConversationsDataSuggestData;
import im.crisp.app.network.serial.reason.CrispAPIConversationsDataSuggestReason;

import java.util.List;

/** Response to a conversations suggested data list. */
@SuppressWarnings("unused")
public final class CrispAPIConversationsDataSuggestResponse extends CrispAPIResponse<
        CrispAPIConversationsDataSuggestReason,
        List<CrispAPIConversationsDataSuggestData>> {
}
