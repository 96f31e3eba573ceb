/*
 * Reason for people profile update results that maps "people_email_exists" to code -36 when base
 * resolution gives 0. Localization is inherited.
 */
package im.crisp.app.network.serial.reason;

import androidx.annotation.Nullable;

public final class CrispAPIPeopleProfileUpdateReason extends CrispAPIReason {

    private static final String PEOPLE_EMAIL_EXISTS_VALUE = "people_email_exists";
    public static final int PEOPLE_EMAIL_EXISTS_CODE = -36;

    public CrispAPIPeopleProfileUpdateReason(int code) {
        super(code);
    }

    public CrispAPIPeopleProfileUpdateReason(@Nullable String value) {
        super(value);

        // Custom resolver
        if (code == 0 && PEOPLE_EMAIL_EXISTS_VALUE.equals(value)) {
            // Set only for an exact match while code is still 0; null or other strings stay
            // unchanged.
            code = PEOPLE_EMAIL_EXISTS_CODE;
        }
    }

}
