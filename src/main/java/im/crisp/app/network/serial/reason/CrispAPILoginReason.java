/*
 * Reason for login results that extends base resolution with five login-specific strings, one
 * positive code and four negative ones. The string constructor looks a value up in two parallel
 * lists to get its code. getLocalized then hides three of these codes, gives the rejected code the
 * sign-in password error string and hands the rest to the base class.
 */
package im.crisp.app.network.serial.reason;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import im.crisp.app.R;

import java.util.Arrays;
import java.util.List;

public final class CrispAPILoginReason extends CrispAPIReason {

    private static final String SESSION_CREATED_VALUE = "session_created";
    public static final int SESSION_CREATED_CODE = 11;
    private static final String REJECTED_VALUE = "rejected";
    public static final int REJECTED_CODE = -24;
    private static final String TOKEN_REQUIRED_VALUE = "token_required";
    public static final int TOKEN_REQUIRED_CODE = -25;
    private static final String CANNOT_EXTEND_VALUE = "cannot_extend";
    public static final int CANNOT_EXTEND_CODE = -26;
    private final static String CONFIRM_REQUIRED_VALUE = "confirm_required";
    public final static int CONFIRM_REQUIRED_CODE = -27;
    /**
     * Paired by position with loginValues: index i of one list matches index i of the other, so
     * both must be reordered or extended together.
     */
    private final static List<Integer> loginCodes = Arrays.asList(SESSION_CREATED_CODE,
            REJECTED_CODE, TOKEN_REQUIRED_CODE, CANNOT_EXTEND_CODE, CONFIRM_REQUIRED_CODE);
    private final static List<String> loginValues = Arrays.asList(SESSION_CREATED_VALUE,
            REJECTED_VALUE, TOKEN_REQUIRED_VALUE, CANNOT_EXTEND_VALUE, CONFIRM_REQUIRED_VALUE);

    public CrispAPILoginReason(int code) {
        super(code);
    }

    public CrispAPILoginReason(@Nullable String value) {
        super(value);

        // Custom resolver
        if (code == 0) {
            // List indexOf gives -1 for null or unknown strings, leaving code 0; e.g.
            // "token_required" is at index 2, so code becomes -25.
            int ignoreIndex = loginValues.indexOf(value);
            code = (ignoreIndex != -1) ? loginCodes.get(ignoreIndex) : 0;
        }
    }

    @Nullable
    @Override
    public String getLocalized(@NonNull Context context) {
        // Codes -27, 11 and -25 yield null; -24 yields the password error text; -26 and any other
        // code fall through to the base class.
        switch (code) {
            case CONFIRM_REQUIRED_CODE:
            case SESSION_CREATED_CODE:
            case TOKEN_REQUIRED_CODE:
                return null;
            case REJECTED_CODE:
                return context.getString(R.string.signin_password_error);
            default:
                return super.getLocalized(context);
        }
    }

}
