/*
 * Reason type for conversation email transcript request results, resolved from a code or string
 * entirely by CrispAPIReason.
 */
package im.crisp.app.network.serial.reason;

import androidx.annotation.Nullable;

public final class CrispAPIConversationEmailTranscriptRequestReason extends CrispAPIReason {

    public CrispAPIConversationEmailTranscriptRequestReason(int code) {
        super(code);
    }

    public CrispAPIConversationEmailTranscriptRequestReason(@Nullable String value) {
        super(value);
    }

}
