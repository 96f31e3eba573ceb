package im.crisp.app.network.serial.response;

import im.crisp.app.network.serial.data.CrispAPIConversationsSuggestedSegmentData;
import im.crisp.app.network.serial.reason.CrispAPIConversationsSuggestedSegmentsReason;

import java.util.List;

/** Response to a conversations suggested segments list. */
@SuppressWarnings("unused")
public final class CrispAPIConversationsSuggestedSegmentsResponse extends CrispAPIResponse<
        CrispAPIConversationsSuggestedSegmentsReason,
        List<CrispAPIConversationsSuggestedSegmentData>> {
}
