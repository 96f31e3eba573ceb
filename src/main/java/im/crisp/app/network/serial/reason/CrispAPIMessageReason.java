/*
 * Abstract reason shared by the message remove, send and update reasons that adds four message
 * strings after base resolution. A value is matched through two parallel lists to one positive and
 * three negative codes. Subclass constructors run after this one and only fill in a code that is
 * still 0. getLocalized returns null for the dispatched code and defers everything else.
 */
package im.crisp.app.network.serial.reason;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.List;

public abstract class CrispAPIMessageReason extends CrispAPIReason {

    private static final String DISPATCHED_VALUE = "dispatched";
    public static final int DISPATCHED_CODE = 13;
    private static final String MESSAGE_NOT_FOUND_VALUE = "message_not_found";
    public static final int MESSAGE_NOT_FOUND_CODE = -28;
    private static final String NOT_STORED_VALUE = "not_stored";
    public static final int NOT_STORED_CODE = -29;
    private static final String NOT_TRANSLATED_VALUE = "not_translated";
    public static final int NOT_TRANSLATED_CODE = -30;
    /**
     * Paired by index with messageValues, e.g. index 1 pairs "message_not_found" with -28; both
     * lists must stay in the same order.
     */
    private static final List<Integer> messageCodes = Arrays.asList(DISPATCHED_CODE,
            MESSAGE_NOT_FOUND_CODE, NOT_STORED_CODE, NOT_TRANSLATED_CODE);
    private static final List<String> messageValues = Arrays.asList(DISPATCHED_VALUE,
            MESSAGE_NOT_FOUND_VALUE, NOT_STORED_VALUE, NOT_TRANSLATED_VALUE);

    public CrispAPIMessageReason(int code) {
        super(code);
    }

    public CrispAPIMessageReason(@Nullable String value) {
        super(value);

        // Custom resolver
        if (code == 0) {
            // A null or unknown value gives index -1 and leaves code 0, which lets a subclass
            // resolver try its own string next.
            int ignoreIndex = messageValues.indexOf(value);
            code = (ignoreIndex != -1) ? messageCodes.get(ignoreIndex) : 0;
        }
    }

    @Nullable
    @Override
    public String getLocalized(@NonNull Context context) {
        // Only code 13 is suppressed; the error codes -28 to -30 keep base localization.
        if (code == DISPATCHED_CODE) {
            return null;
        }
        return super.getLocalized(context);
    }
}
