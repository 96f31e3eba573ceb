/*
 * Turns one toggled notification switch into a request body that changes a single setting.
 * fromSettingsSwitch maps the switch key onto a private factory, which sets that one boolean and
 * records the matching Target. All nine flags are primitive booleans, so each one always has a
 * value, and the flags not chosen stay false. target is transient, so it stays out of the JSON and
 * only tells client code which flag the body is about.
 */
package im.crisp.app.network.serial.body;

import com.google.gson.annotations.SerializedName;

import im.crisp.app.ui.adapter.settings.SettingsSwitchAdapter;

public final class CrispAPINotificationSettingsUpdateBody extends CrispAPIBody {

    /**
     * One constant per flag field. The client reads it through getTarget, since it is never
     * serialized.
     */
    public enum Target {
        DISABLED,
        MESSAGES_ONLINE,
        MESSAGES_OFFLINE,
        MESSAGES_UNREAD,
        MESSAGES_TRANSCRIPT,
        MESSAGES_RATING,
        BILLING_INVOICE,
        VISITOR_BROWSING,
        SOUNDS
    }

    /**
     * Each private factory starts from an all-false body, sets only its own flag to the given
     * value and tags the body with its Target. The eight factories below follow the same pattern.
     */
    private static CrispAPINotificationSettingsUpdateBody updateDisabled(boolean disabled) {
        CrispAPINotificationSettingsUpdateBody body = new CrispAPINotificationSettingsUpdateBody();
        body.disabled = disabled;
        body.target = Target.DISABLED;

        return body;
    }

    private static CrispAPINotificationSettingsUpdateBody updateMessagesOnline(boolean messagesOnline) {
        CrispAPINotificationSettingsUpdateBody body = new CrispAPINotificationSettingsUpdateBody();
        body.messagesOnline = messagesOnline;
        body.target = Target.MESSAGES_ONLINE;

        return body;
    }

    private static CrispAPINotificationSettingsUpdateBody updateMessagesOffline(boolean messagesOffline) {
        CrispAPINotificationSettingsUpdateBody body = new CrispAPINotificationSettingsUpdateBody();
        body.messagesOffline = messagesOffline;
        body.target = Target.MESSAGES_OFFLINE;

        return body;
    }

    private static CrispAPINotificationSettingsUpdateBody updateMessagesUnread(boolean messagesUnread) {
        CrispAPINotificationSettingsUpdateBody body = new CrispAPINotificationSettingsUpdateBody();
        body.messagesUnread = messagesUnread;
        body.target = Target.MESSAGES_UNREAD;

        return body;
    }

    private static CrispAPINotificationSettingsUpdateBody updateMessagesTranscript(boolean messagesTranscript) {
        CrispAPINotificationSettingsUpdateBody body = new CrispAPINotificationSettingsUpdateBody();
        body.messagesTranscript = messagesTranscript;
        body.target = Target.MESSAGES_TRANSCRIPT;

        return body;
    }

    private static CrispAPINotificationSettingsUpdateBody updateMessagesRating(boolean messagesRating) {
        CrispAPINotificationSettingsUpdateBody body = new CrispAPINotificationSettingsUpdateBody();
        body.messagesRating = messagesRating;
        body.target = Target.MESSAGES_RATING;

        return body;
    }

    private static CrispAPINotificationSettingsUpdateBody updateBillingInvoice(boolean billingInvoice) {
        CrispAPINotificationSettingsUpdateBody body = new CrispAPINotificationSettingsUpdateBody();
        body.billingInvoice = billingInvoice;
        body.target = Target.BILLING_INVOICE;

        return body;
    }

    private static CrispAPINotificationSettingsUpdateBody updateVisitorBrowsing(boolean visitorBrowsing) {
        CrispAPINotificationSettingsUpdateBody body = new CrispAPINotificationSettingsUpdateBody();
        body.visitorBrowsing = visitorBrowsing;
        body.target = Target.VISITOR_BROWSING;

        return body;
    }

    private static CrispAPINotificationSettingsUpdateBody updateSounds(boolean sounds) {
        CrispAPINotificationSettingsUpdateBody body = new CrispAPINotificationSettingsUpdateBody();
        body.sounds = sounds;
        body.target = Target.SOUNDS;

        return body;
    }

    public static CrispAPINotificationSettingsUpdateBody fromSettingsSwitch(SettingsSwitchAdapter.SettingsSwitch settingsSwitch) {

        // Matching is exact and case-sensitive, as with any String switch, so a key such as Sounds
        // falls to the default branch.
        switch (settingsSwitch.getKey()) {
            case "billing_invoice":
                return updateBillingInvoice(settingsSwitch.getValue());
            case "disabled":
                return updateDisabled(settingsSwitch.getValue());
            case "messages_offline":
                return updateMessagesOffline(settingsSwitch.getValue());
            case "messages_online":
                return updateMessagesOnline(settingsSwitch.getValue());
            case "messages_rating":
                return updateMessagesRating(settingsSwitch.getValue());
            case "messages_transcript":
                return updateMessagesTranscript(settingsSwitch.getValue());
            case "messages_unread":
                return updateMessagesUnread(settingsSwitch.getValue());
            case "sounds":
                return updateSounds(settingsSwitch.getValue());
            case "visitor_browsing":
                return updateVisitorBrowsing(settingsSwitch.getValue());
            // An unknown key still yields a body, but with all flags false and target null, so
            // callers reading getTarget must handle null.
            default:
                return new CrispAPINotificationSettingsUpdateBody();
        }
    }

    /**
     * Excluded from Gson output by transient; it stays null unless a factory sets it.
     */
    private transient Target target;

    private boolean disabled;

    @SerializedName("messages_online")
    private boolean messagesOnline;

    @SerializedName("messages_offline")
    private boolean messagesOffline;

    @SerializedName("messages_unread")
    private boolean messagesUnread;

    @SerializedName("messages_transcript")
    private boolean messagesTranscript;

    @SerializedName("messages_rating")
    private boolean messagesRating;

    @SerializedName("billing_invoice")
    private boolean billingInvoice;

    @SerializedName("visitor_browsing")
    private boolean visitorBrowsing;

    private boolean sounds;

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

    /**
     * Returns null for bodies built through the default branch of fromSettingsSwitch.
     */
    public Target getTarget() {
        return target;
    }
}
