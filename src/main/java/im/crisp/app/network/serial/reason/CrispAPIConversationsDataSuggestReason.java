/*
 * Reason type for conversations data-suggest results, resolved from a code or string entirely by
 * CrispAPIReason.
 */
package im.crisp.app.network.serial.reason;

import androidx.annotation.Nullable;

public final class CrispAPIConversationsDataSuggestReason extends CrispAPIReason {

    public CrispAPIConversationsDataSuggestReason(int code) {
        super(code);
    }

    public CrispAPIConversationsDataSuggestReason(@Nullable String value) {
        super(value);
    }

}
