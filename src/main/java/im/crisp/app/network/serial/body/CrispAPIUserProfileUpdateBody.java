/*
 * Builds a user-profile update that changes one field per instance: each static factory sets that
 * field and the matching Target, leaving every other field null. The IsSet methods and getters let
 * callers check which value a body carries. shouldKeepVerify tells whether the body belongs to an
 * email or password change, the only two factories that also set verify. target is transient, so
 * Gson leaves it out of the request.
 */
package im.crisp.app.network.serial.body;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public final class CrispAPIUserProfileUpdateBody extends CrispAPIBody {

    public static final String VERIFY_KEY = "verify";

    public static final String EMAIL_KEY = "email";

    public static final String PHONE_KEY = "phone";

    public static final String PASSWORD_KEY = "password";

    public static final String AVATAR_KEY = "avatar";

    public static final String FIRSTNAME_KEY = "first_name";

    public static final String LASTNAME_KEY = "last_name";

    public static final String LOCALE_KEY = "locale";

    /**
     * Names the one field a body changes; every factory sets exactly one constant.
     */
    public enum Target {
        FIRSTNAME, LASTNAME, EMAIL, PHONE, PASSWORD, AVATAR, LOCALE
    }

    @SerializedName(FIRSTNAME_KEY)
    private String firstname;

    @SerializedName(LASTNAME_KEY)
    private String lastname;

    private String email;
    private String phone;

    private String password;
    /**
     * Set by the email and password factories; every other factory leaves it null.
     */
    private String verify;

    private String avatar;

    private String locale;

    private transient Target target;

    /**
     * firstname and lastname accept null, which still sets the target while isFirstnameSet or
     * isLastnameSet reports false.
     */
    public static CrispAPIUserProfileUpdateBody firstname(String firstname) {
        CrispAPIUserProfileUpdateBody body = new CrispAPIUserProfileUpdateBody();
        body.firstname = firstname;
        body.target = Target.FIRSTNAME;

        return body;
    }

    public static CrispAPIUserProfileUpdateBody lastname(String lastname) {
        CrispAPIUserProfileUpdateBody body = new CrispAPIUserProfileUpdateBody();
        body.lastname = lastname;
        body.target = Target.LASTNAME;

        return body;
    }

    /**
     * Example: email(newEmail, code) sets email, verify and Target.EMAIL, so isEmailSet and
     * shouldKeepVerify both return true.
     */
    public static CrispAPIUserProfileUpdateBody email(@NonNull String email, @NonNull String verify) {
        CrispAPIUserProfileUpdateBody body = new CrispAPIUserProfileUpdateBody();
        body.email = email;
        body.verify = verify;
        body.target = Target.EMAIL;

        return body;
    }

    public static CrispAPIUserProfileUpdateBody phone(@NonNull String phone) {
        CrispAPIUserProfileUpdateBody body = new CrispAPIUserProfileUpdateBody();
        body.phone = phone;
        body.target = Target.PHONE;

        return body;
    }

    public static CrispAPIUserProfileUpdateBody password(@NonNull String password, @NonNull String verify) {
        CrispAPIUserProfileUpdateBody body = new CrispAPIUserProfileUpdateBody();
        body.password = password;
        body.verify = verify;
        body.target = Target.PASSWORD;

        return body;
    }

    public static CrispAPIUserProfileUpdateBody avatar(@NonNull String avatar) {
        CrispAPIUserProfileUpdateBody body = new CrispAPIUserProfileUpdateBody();
        body.avatar = avatar;
        body.target = Target.AVATAR;

        return body;
    }

    public static CrispAPIUserProfileUpdateBody locale(@NonNull String locale) {
        CrispAPIUserProfileUpdateBody body = new CrispAPIUserProfileUpdateBody();
        body.locale = locale;
        body.target = Target.LOCALE;

        return body;
    }

    public boolean isFirstnameSet() {
        return firstname != null;
    }

    public String getFirstname() {
        return firstname;
    }

    public boolean isLastnameSet() {
        return lastname != null;
    }

    public String getLastname() {
        return lastname;
    }

    public boolean isEmailSet() {
        return email != null;
    }

    public String getEmail() {
        return email;
    }

    public boolean isPhoneSet() {
        return phone != null;
    }

    public String getPhone() {
        return phone;
    }

    public boolean isPasswordSet() {
        return password != null;
    }

    public boolean isAvatarSet() {
        return avatar != null;
    }

    public String getAvatar() {
        return avatar;
    }

    public boolean isLocaleSet() {
        return locale != null;
    }

    public String getLocale() {
        return locale;
    }

    /**
     * True only for bodies from email or password, the only factories that set either field. It
     * checks those two fields, not verify itself.
     */
    public boolean shouldKeepVerify() {
        return isEmailSet() || isPasswordSet();
    }

    public Target getTarget() {
        return target;
    }
}
