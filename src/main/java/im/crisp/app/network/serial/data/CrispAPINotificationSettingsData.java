/*
 * Holds a user's notification settings. JSON uses snake_case keys and Nitrite documents use
 * camelCase keys, so each field has two constant names. A static cache holds a single settings
 * instance and a fetch timestamp. Callers check mustBeFetched, load the settings, store them with
 * set and mark them with setFetched, and update then changes one field of that cached instance in
 * place. Changing the sounds field through update also copies the new value into CrispPreferences.
 */
package im.crisp.app.network.serial.data;

import com.google.gson.annotations.SerializedName;

import im.crisp.app.database.CrispPreferences;
import im.crisp.app.network.serial.body.CrispAPINotificationSettingsUpdateBody;

import java.util.Date;

import org.dizitart.no2.Document;
import org.dizitart.no2.mapper.NitriteMapper;
import org.dizitart.no2.objects.Id;

public final class CrispAPINotificationSettingsData extends CrispAPIData {

    /**
     * Each setting has a Retrofit (JSON) key and a Nitrite key; write and read must use the
     * Nitrite one.
     */
    public static final String USER_ID_RETROFIT_KEY = "user_id";
    public static final String USER_ID_NITRITE_KEY = "userId";

    public static final String DISABLED_KEY = "disabled";

    public static final String MESSAGES_ONLINE_RETROFIT_KEY = "messages_online";
    public static final String MESSAGES_ONLINE_NITRITE_KEY = "messagesOnline";

    public static final String MESSAGES_OFFLINE_RETROFIT_KEY = "messages_offline";
    public static final String MESSAGES_OFFLINE_NITRITE_KEY = "messagesOffline";

    public static final String MESSAGES_UNREAD_RETROFIT_KEY = "messages_unread";
    public static final String MESSAGES_UNREAD_NITRITE_KEY = "messagesUnread";

    public static final String MESSAGES_TRANSCRIPT_RETROFIT_KEY = "messages_transcript";
    public static final String MESSAGES_TRANSCRIPT_NITRITE_KEY = "messagesTranscript";

    public static final String MESSAGES_RATING_RETROFIT_KEY = "messages_rating";
    public static final String MESSAGES_RATING_NITRITE_KEY = "messagesRating";

    public static final String BILLING_INVOICE_RETROFIT_KEY = "billing_invoice";
    public static final String BILLING_INVOICE_NITRITE_KEY = "billingInvoice";

    public static final String VISITOR_BROWSING_RETROFIT_KEY = "visitor_browsing";
    public static final String VISITOR_BROWSING_NITRITE_KEY = "visitorBrowsing";

    public static final String SOUNDS_KEY = "sounds";

    /**
     * Null until setFetched is first called, which makes mustBeFetched return true.
     */
    private static Long sTimestamp;
    /**
     * Shared for the whole process; update edits this instance directly.
     */
    private static CrispAPINotificationSettingsData sNotificationSettings;

    /**
     * The user id serves as the Nitrite id, so there is one stored record per user.
     */
    @SerializedName(USER_ID_RETROFIT_KEY)
    @Id
    private String userId;
    private boolean disabled;
    @SerializedName(MESSAGES_ONLINE_RETROFIT_KEY)
    private boolean messagesOnline;
    @SerializedName(MESSAGES_OFFLINE_RETROFIT_KEY)
    private boolean messagesOffline;
    @SerializedName(MESSAGES_UNREAD_RETROFIT_KEY)
    private boolean messagesUnread;
    @SerializedName(MESSAGES_TRANSCRIPT_RETROFIT_KEY)
    private boolean messagesTranscript;
    @SerializedName(MESSAGES_RATING_RETROFIT_KEY)
    private boolean messagesRating;
    @SerializedName(BILLING_INVOICE_RETROFIT_KEY)
    private boolean billingInvoice;
    @SerializedName(VISITOR_BROWSING_RETROFIT_KEY)
    private boolean visitorBrowsing;
    private boolean sounds;

    @Override
    public Document write(NitriteMapper nitriteMapper) {
        final Document document = super.write(nitriteMapper);
        document.put(USER_ID_NITRITE_KEY, userId);
        document.put(DISABLED_KEY, disabled);
        document.put(MESSAGES_ONLINE_NITRITE_KEY, messagesOnline);
        document.put(MESSAGES_OFFLINE_NITRITE_KEY, messagesOffline);
        document.put(MESSAGES_UNREAD_NITRITE_KEY, messagesUnread);
        document.put(MESSAGES_TRANSCRIPT_NITRITE_KEY, messagesTranscript);
        document.put(MESSAGES_RATING_NITRITE_KEY, messagesRating);
        document.put(BILLING_INVOICE_NITRITE_KEY, billingInvoice);
        document.put(VISITOR_BROWSING_NITRITE_KEY, visitorBrowsing);
        document.put(SOUNDS_KEY, sounds);
        return document;
    }

    @Override
    public void read(NitriteMapper nitriteMapper, Document document) {
        super.read(nitriteMapper, document);
        if (document != null) {
            userId = document.get(USER_ID_NITRITE_KEY, String.class);
            // Each Boolean is unboxed into a primitive, so a document missing any of these keys
            // throws.
            disabled = document.get(DISABLED_KEY, Boolean.class);
            messagesOnline = document.get(MESSAGES_ONLINE_NITRITE_KEY, Boolean.class);
            messagesOffline = document.get(MESSAGES_OFFLINE_NITRITE_KEY, Boolean.class);
            messagesUnread = document.get(MESSAGES_UNREAD_NITRITE_KEY, Boolean.class);
            messagesTranscript = document.get(MESSAGES_TRANSCRIPT_NITRITE_KEY, Boolean.class);
            messagesRating = document.get(MESSAGES_RATING_NITRITE_KEY, Boolean.class);
            billingInvoice = document.get(BILLING_INVOICE_NITRITE_KEY, Boolean.class);
            visitorBrowsing = document.get(VISITOR_BROWSING_NITRITE_KEY, Boolean.class);
            sounds = document.get(SOUNDS_KEY, Boolean.class);
        }
    }

    /* Getters */

    public String getUserId() {
        return userId;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public boolean isMessagesOnline() {
        return messagesOnline;
    }

    public boolean isMessagesOffline() {
        return messagesOffline;
    }

    public boolean isMessagesUnread() {
        return messagesUnread;
    }

    public boolean isMessagesTranscript() {
        return messagesTranscript;
    }

    public boolean isMessagesRating() {
        return messagesRating;
    }

    public boolean isBillingInvoice() {
        return billingInvoice;
    }

    public boolean isVisitorBrowsing() {
        return visitorBrowsing;
    }

    public boolean isSounds() {
        return sounds;
    }

    /* Statics */

    public static boolean mustBeFetched() {
        // Stale after 600000 ms (ten minutes). For example, settings fetched at time T are still
        // fresh at T+600000 and must be refetched at T+600001.
        return sTimestamp == null || new Date().getTime() - sTimestamp > 10 * 60 * 1000;
    }

    public static void setFetched() {
        sTimestamp = new Date().getTime();
    }

    public static CrispAPINotificationSettingsData get() {
        // Returns null until set has been called.
        return sNotificationSettings;
    }

    public static void set(CrispAPINotificationSettingsData inputNotificationSettings) {
        sNotificationSettings = inputNotificationSettings;
    }

    public static void update(CrispAPINotificationSettingsUpdateBody notificationSettingsUpdateBody) {
        // Only the field named by the body's target changes, and set must have stored an instance
        // before this runs.
        switch (notificationSettingsUpdateBody.getTarget()) {
            case DISABLED:
                sNotificationSettings.disabled = notificationSettingsUpdateBody.isDisabled();
                break;
            case MESSAGES_ONLINE:
                sNotificationSettings.messagesOnline = notificationSettingsUpdateBody.isMessagesOnline();
                break;
            case MESSAGES_OFFLINE:
                sNotificationSettings.messagesOffline = notificationSettingsUpdateBody.isMessagesOffline();
                break;
            case MESSAGES_UNREAD:
                sNotificationSettings.messagesUnread = notificationSettingsUpdateBody.isMessagesUnread();
                break;
            case MESSAGES_TRANSCRIPT:
                sNotificationSettings.messagesTranscript = notificationSettingsUpdateBody.isMessagesTranscript();
                break;
            case MESSAGES_RATING:
                sNotificationSettings.messagesRating = notificationSettingsUpdateBody.isMessagesRating();
                break;
            case BILLING_INVOICE:
                sNotificationSettings.billingInvoice = notificationSettingsUpdateBody.isBillingInvoice();
                break;
            case VISITOR_BROWSING:
                sNotificationSettings.visitorBrowsing = notificationSettingsUpdateBody.isVisitorBrowsing();
                break;
            case SOUNDS:
                sNotificationSettings.sounds = notificationSettingsUpdateBody.isSounds();
                // Copies the new sound choice into the app preferences as well as the cached
                // settings.
                CrispPreferences.getInstance().setNotificationPlaySound(sNotificationSettings.sounds);
                break;
        }
    }
}
