/*
 * Reason for conversations list results that maps "search_query_too_long" to code -22 when base
 * resolution gives 0. Localization is inherited.
 */
package im.crisp.app.network.serial.reason;

import androidx.annotation.Nullable;

public final class CrispAPIConversationsReason extends CrispAPIReason {

    private static final String SEARCH_QUERY_TOO_LONG_VALUE = "search_query_too_long";
    public static final int SEARCH_QUERY_TOO_LONG_CODE = -22;

    public CrispAPIConversationsReason(int code) {
        super(code);
    }

    public CrispAPIConversationsReason(@Nullable String value) {
        super(value);

        // Custom resolver
        if (code == 0 && SEARCH_QUERY_TOO_LONG_VALUE.equals(value)) {
            // Only overrides a 0 code, so any code the base class already recognised is kept.
            code = SEARCH_QUERY_TOO_LONG_CODE;
        }
    }

}
