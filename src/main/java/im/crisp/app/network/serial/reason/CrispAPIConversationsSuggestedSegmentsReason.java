/*
 * Reason type for conversations suggested-segments results, resolved from a code or string
 * entirely by CrispAPIReason.
 */
package im.crisp.app.network.serial.reason;

import androidx.annotation.Nullable;

public final class CrispAPIConversationsSuggestedSegmentsReason extends CrispAPIReason {

    public CrispAPIConversationsSuggestedSegmentsReason(int code) {
        super(code);
    }

    public CrispAPIConversationsSuggestedSegmentsReason(@Nullable String value) {
        super(value);
    }

}
