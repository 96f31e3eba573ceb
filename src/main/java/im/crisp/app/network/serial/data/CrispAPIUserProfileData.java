/*
 * Gson fills this profile from API responses, and write and read copy every field to and from a
 * Nitrite document. The timestamp set by setTimestamp decides, through mustBeFetched, when the
 * profile is refreshed. userId has no setter, so only JSON or a stored document supply it.
 */
package im.crisp.app.network.serial.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

import org.dizitart.no2.Document;
import org.dizitart.no2.mapper.NitriteMapper;
import org.dizitart.no2.objects.Id;

/**
 * Single-row profile of the signed-in user: nitriteId is fixed at 0, so saving replaces the
 * stored profile. JSON uses snake_case keys, Nitrite uses camelCase keys.
 */
public final class CrispAPIUserProfileData extends CrispAPIData implements Serializable {

    public static final String NITRITE_ID_KEY = "nitriteId";
    public static final int NITRITE_ID_VALUE = 0;

    /**
     * Fields whose names differ have a _RETROFIT_KEY for JSON and a _NITRITE_KEY for the document;
     * email, phone, avatar, locale and timestamp use one key for both.
     */
    public static final String USER_ID_RETROFIT_KEY = "user_id";
    public static final String USER_ID_NITRITE_KEY = "userId";
    public static final String FIRST_NAME_RETROFIT_KEY = "first_name";
    public static final String FIRST_NAME_NITRITE_KEY = "firstName";
    public static final String LAST_NAME_RETROFIT_KEY = "last_name";
    public static final String LAST_NAME_NITRITE_KEY = "lastName";
    public static final String EMAIL_KEY = "email";
    public static final String PHONE_KEY = "phone";
    public static final String AVATAR_KEY = "avatar";
    public static final String LOCALE_KEY = "locale";
    public static final String TOKEN_CONFIGURED_RETROFIT_KEY = "token_configured";
    public static final String TOKEN_CONFIGURED_NITRITE_KEY = "tokenConfigured";
    public static final String TIMESTAMP_KEY = "timestamp";

    @Id
    private final int nitriteId = NITRITE_ID_VALUE;

    /**
     * Gson binds these fields and tokenConfigured through their snake_case names; the others bind
     * by their own field names.
     */
    @SerializedName(USER_ID_RETROFIT_KEY)
    private String userId;

    @SerializedName(FIRST_NAME_RETROFIT_KEY)
    private String firstName;

    @SerializedName(LAST_NAME_RETROFIT_KEY)
    private String lastName;

    private String email;
    private String phone;
    private String avatar;
    private String locale;

    /**
     * A JSON response without token_configured leaves this primitive false.
     */
    @SerializedName(TOKEN_CONFIGURED_RETROFIT_KEY)
    private boolean tokenConfigured;

    /**
     * Time of the latest fetch; null until set, so a profile never fetched must be fetched.
     */
    private Date timestamp;

    /* Getters */

    public String getUserId() {
        return userId;
    }

    public String getFirstname() {
        return firstName;
    }

    public String getLastname() {
        return lastName;
    }

    /**
     * First and last name joined by a single space, with no trimming.
     */
    public String getNickname() {
        return firstName + " " + lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getLocaleString() {
        return locale;
    }

    public boolean isTokenConfigured() {
        return tokenConfigured;
    }

    public boolean mustBeFetched() {
        // Stale when never fetched or older than ten minutes: 600000 ms.
        return timestamp == null || new Date().getTime() - timestamp.getTime() > 10 * 60 * 1000;
    }

    /* Setters */

    public void setFirstname(String firstname) {
        this.firstName = firstname;
    }

    public void setLastname(String lastname) {
        this.lastName = lastname;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setLocale(String locale) {
        // Kept as a raw string; getLocaleString returns it unparsed.
        this.locale = locale;
    }

    public void setTokenConfigured(boolean tokenConfigured) {
        this.tokenConfigured = tokenConfigured;
    }

    public void setTimestamp() {
        // Marks the profile as just fetched, so mustBeFetched returns false for the next ten
        // minutes.
        this.timestamp = new Date();
    }

    /* Nitrite */

    @Override
    public Document write(NitriteMapper mapper) {
        // Starts from the parent class's document. The timestamp is stored too, so a reloaded
        // profile keeps its fetch time.
        final Document document = super.write(mapper);
        document.put(NITRITE_ID_KEY, nitriteId);
        document.put(USER_ID_NITRITE_KEY, userId);
        document.put(FIRST_NAME_NITRITE_KEY, firstName);
        document.put(LAST_NAME_NITRITE_KEY, lastName);
        document.put(EMAIL_KEY, email);
        document.put(PHONE_KEY, phone);
        document.put(AVATAR_KEY, avatar);
        document.put(LOCALE_KEY, locale);
        document.put(TOKEN_CONFIGURED_NITRITE_KEY, tokenConfigured);
        document.put(TIMESTAMP_KEY, timestamp);
        return document;
    }

    @Override
    public void read(NitriteMapper mapper, Document document) {
        super.read(mapper, document);
        if (document != null) {
            // Absent keys leave these fields null, replacing whatever the object held before.
            userId = document.get(USER_ID_NITRITE_KEY, String.class);
            firstName = document.get(FIRST_NAME_NITRITE_KEY, String.class);
            lastName = document.get(LAST_NAME_NITRITE_KEY, String.class);
            email = document.get(EMAIL_KEY, String.class);
            phone = document.get(PHONE_KEY, String.class);
            avatar = document.get(AVATAR_KEY, String.class);
            locale = document.get(LOCALE_KEY, String.class);
            // A missing or non-boolean value reads as false.
            tokenConfigured = Boolean.TRUE.equals(document.get(TOKEN_CONFIGURED_NITRITE_KEY));
            // A missing timestamp reads as null, which makes mustBeFetched true at once.
            timestamp = document.get(TIMESTAMP_KEY, Date.class);
        }
    }
}
