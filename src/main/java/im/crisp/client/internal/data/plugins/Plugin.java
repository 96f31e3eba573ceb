/*
 * Maps each plugin the client knows to a URN string and a display label, and lets a plugin be
 * passed through an Android Parcel. The URN held in the value field is the plugin's identity.
 * fromValue turns a URN back into a constant, writeToParcel writes only that URN, and CREATOR
 * rebuilds the constant by passing the string it reads through fromValue. Labels from toString are
 * kept apart from the URN, so they play no part in parceling or lookup.
 */
package im.crisp.client.internal.data.plugins;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Look constants up by the exact URN shown here, even where it differs from the constant name;
 * TWILIO_SMS, for example, uses urn:crisp.im:twilio:0. No two constants share a URN, so a lookup
 * matches at most one constant.
 */
public enum Plugin implements Parcelable {
    ANALYTICS                   ("urn:crisp.im:analytics:0"),
    CHAT_REMINDERS              ("urn:crisp.im:chat-reminders:0"),
    CUSTOMIZATION               ("urn:crisp.im:customization:0"),
    DEBRANDING                  ("urn:crisp.im:debranding:0"),
    DEDICATED_EMAIL_IP          ("urn:crisp.im:email-ip:0"),
    EMAIL_DOMAIN                ("urn:crisp.im:email-domain:0"),
    EMAIL_REDIRECT              ("urn:crisp.im:email-redirect:0"),
    EMAIL_SIGNATURE             ("urn:crisp.im:email-signature:0"),
    FILE_TRANSFER               ("urn:crisp.im:file-transfer:0"),
    HELPDESK                    ("urn:crisp.im:helpdesk:0"),
    IDENTITY_VERIFY             ("urn:crisp.im:identity-verify:0"),
    LIVE_TRANSLATE              ("urn:crisp.im:live-translate:0"),
    MAGIC_BROWSE                ("urn:crisp.im:magicbrowse:0"),
    MESSAGE_AUDIO               ("urn:crisp.im:message-audio:0"),
    MESSAGE_NOTES               ("urn:crisp.im:message-notes:0"),
    MESSAGE_SEARCH              ("urn:crisp.im:message-search:0"),
    MESSAGE_SHORTCUTS           ("urn:crisp.im:message-shortcuts:0"),
    PEOPLE                      ("urn:crisp.im:people:0"),
    ROUTING                     ("urn:crisp.im:routing:0"),
    STATUS_PAGE                 ("urn:crisp.im:status:0"),
    TRIGGERS                    ("urn:crisp.im:triggers:0"),
    UNLIMITED_HISTORY           ("urn:crisp.im:unlimited-history:0"),
    USER_EXPORT                 ("urn:crisp.im:user-export:0"),
    USER_IMPORT                 ("urn:crisp.im:user-import:0"),
    VIDEO_CALLS                 ("urn:crisp.im:video-calls:0"),
    VISITOR_BLOCK               ("urn:crisp.im:visitor-block:0"),
    VISITOR_IP                  ("urn:crisp.im:visitor-ip:0"),
    VISITOR_MAP                 ("urn:crisp.im:visitor-map:0"),
    VISITOR_PROFILE             ("urn:crisp.im:visitor-profile:0"),
    AIRCALL                     ("urn:crisp.im:aircall:0"),
    AUTO_DELETE                 ("urn:crisp.im:auto-delete:0"),
    AUTO_RESPONDER              ("urn:crisp.im:auto-responder:0"),
    BOT                         ("urn:crisp.im:bot:0"),
    CLOUDFARE                   ("urn:crisp.im:cloudflare:0"),
    CONTACT_FORM                ("urn:crisp.im:contact-form:0"),
    DISCORD                     ("urn:crisp.im:discord:0"),
    GITHUB                      ("urn:crisp.im:github:0"),
    HUBSPOT                     ("urn:crisp.im:hubspot:0"),
    INSTAGRAM                   ("urn:crisp.im:instagram:0"),
    JIRA                        ("urn:crisp.im:jira:0"),
    JOOMLA                      ("urn:crisp.im:joomla:0"),
    LINE                        ("urn:crisp.im:line:0"),
    MAILCHIMP                   ("urn:crisp.im:mailchimp:0"),
    MESSENGER                   ("urn:crisp.im:messenger:0"),
    MICROSOFT_DYNAMICS_365      ("urn:crisp.im:microsoft-dynamics-365:0"),
    PIPEDRIVE                   ("urn:crisp.im:pipedrive:0"),
    PRESTASHOP                  ("urn:crisp.im:prestashop:0"),
    RINGOVER                    ("urn:crisp.im:ringover:0"),
    SALESFORCE                  ("urn:crisp.im:salesforce:0"),
    SEGMENT                     ("urn:crisp.im:segment:0"),
    SHOPIFY                     ("urn:crisp.im:shopify:0"),
    SLACK                       ("urn:crisp.im:slack:0"),
    STRIPE                      ("urn:crisp.im:stripe:0"),
    TELEGRAM                    ("urn:crisp.im:telegram:0"),
    TICKET_CENTER               ("urn:crisp.im:ticket-center:0"),
    TRELLO                      ("urn:crisp.im:trello:0"),
    TWILIO_SMS                  ("urn:crisp.im:twilio:0"),
    TWITTER_DM                  ("urn:crisp.im:twitter:0"),
    VIBER                       ("urn:crisp.im:viber:0"),
    WEBFLOW                     ("urn:crisp.im:webflow:0"),
    WHATSAPP                    ("urn:crisp.im:whatsapp:0"),
    WHMCS                       ("urn:crisp.im:wmcs:0"),
    WORDPRESS                   ("urn:crisp.im:wordpress:0"),
    ZAPIER                      ("urn:crisp.im:zapier:0"),
    ZOHO                        ("urn:crisp.im:zoho:0");

    /**
     * URN for this constant. fromValue compares against it, and it is the only data written into a
     * Parcel.
     */
    private final String value;

    Plugin(String value) {
        this.value = value;
    }

    /**
     * Scans values() in declaration order and compares URNs exactly, including case; for example,
     * "urn:crisp.im:bot:0" returns BOT. An unknown string, or a different version suffix such as
     * "urn:crisp.im:bot:1", returns null, so callers must handle a null result.
     */
    public static Plugin fromValue(String value) {
        for (Plugin plugin : Plugin.values()) {
            // The call is made on the constant's own non-null URN, so a null argument returns
            // false here instead of throwing, and the method ends with null.
            if (plugin.getValue().equals(value)) {
                return plugin;
            }
        }
        return null;
    }

    /**
     * Returns the URN given to the constructor, e.g. "urn:crisp.im:helpdesk:0" for HELPDESK.
     */
    public final String getValue() {
        return value;
    }

    /**
     * Returns a readable label whose case and punctuation can differ from the URN; DEBRANDING
     * shows as "De-branding" while its URN is urn:crisp.im:debranding:0. Changing a label here
     * does not affect parceling or fromValue, which use only the URN.
     */
    @Override
    public String toString() {
        switch (this) {
            case ANALYTICS:
                return "Analytics";
            case CHAT_REMINDERS:
                return "Chat Reminders";
            case CUSTOMIZATION:
                return "Customization";
            case DEBRANDING:
                return "De-branding";
            case DEDICATED_EMAIL_IP:
                return "Dedicated Email IP";
            case EMAIL_DOMAIN:
                return "Email Domain";
            case EMAIL_REDIRECT:
                return "Email Redirect";
            case EMAIL_SIGNATURE:
                return "Email Signature";
            case FILE_TRANSFER:
                return "File Transfer";
            case HELPDESK:
                return "Helpdesk";
            case IDENTITY_VERIFY:
                return "Identity Verify";
            case LIVE_TRANSLATE:
                return "Live Translate";
            case MAGIC_BROWSE:
                return "MagicBrowse";
            case MESSAGE_AUDIO:
                return "Message Audio";
            case MESSAGE_NOTES:
                return "Message Notes";
            case MESSAGE_SEARCH:
                return "Message Search";
            case MESSAGE_SHORTCUTS:
                return "Message Shortcuts";
            case PEOPLE:
                return "People";
            case ROUTING:
                return "Routing";
            case STATUS_PAGE:
                return "Status Page";
            case TRIGGERS:
                return "Triggers";
            case UNLIMITED_HISTORY:
                return "Unlimited History";
            case USER_EXPORT:
                return "User Export";
            case USER_IMPORT:
                return "User Import";
            case VIDEO_CALLS:
                return "Video Calls";
            case VISITOR_BLOCK:
                return "Visitor Block";
            case VISITOR_IP:
                return "Visitor IP";
            case VISITOR_MAP:
                return "Visitor Map";
            case VISITOR_PROFILE:
                return "Visitor Profile";
            case AIRCALL:
                return "Aircall";
            case AUTO_DELETE:
                return "Auto-Delete";
            case AUTO_RESPONDER:
                return "Auto-Responder";
            case BOT:
                return "Bot";
            case CLOUDFARE:
                return "Cloudflare";
            case CONTACT_FORM:
                return "Contact Form";
            case DISCORD:
                return "Discord";
            case GITHUB:
                return "GitHub";
            case HUBSPOT:
                return "Hubspot";
            case INSTAGRAM:
                return "Instagram";
            case JIRA:
                return "Jira";
            case JOOMLA:
                return "Joomla";
            case LINE:
                return "Line";
            case MAILCHIMP:
                return "Mailchimp";
            case MESSENGER:
                return "Messenger";
            case MICROSOFT_DYNAMICS_365:
                return "Microsoft Dynamics 365";
            case PIPEDRIVE:
                return "Pipedrive";
            case PRESTASHOP:
                return "Prestashop";
            case RINGOVER:
                return "Ringover";
            case SALESFORCE:
                return "Salesforce";
            case SEGMENT:
                return "Segment";
            case SHOPIFY:
                return "Shopify";
            case SLACK:
                return "Slack";
            case STRIPE:
                return "Stripe";
            case TELEGRAM:
                return "Telegram";
            case TICKET_CENTER:
                return "Ticket Center";
            case TRELLO:
                return "Trello";
            case TWILIO_SMS:
                return "Twilio SMS";
            case TWITTER_DM:
                return "Twitter DM";
            case VIBER:
                return "Viber";
            case WEBFLOW:
                return "Webflow";
            case WHATSAPP:
                return "WhatsApp";
            case WHMCS:
                return "WHMCS";
            case WORDPRESS:
                return "Wordpress";
            case ZAPIER:
                return "Zapier";
            case ZOHO:
                return "Zoho";
            // Reached only by a constant that has no case above, which then shows its raw URN as
            // the label.
            default:
                return getValue();
        }
    }

    /**
     * Reads the one URN string that writeToParcel wrote and maps it through fromValue. A string
     * that matches no URN gives a null Plugin, not an exception.
     */
    public static final Creator<Plugin> CREATOR = new Creator<Plugin>() {
        @Override
        public Plugin createFromParcel(Parcel in) {
            return Plugin.fromValue(in.readString());
        }

        // Parcelable.Creator requires this for unparceling arrays; the array it returns holds only
        // nulls until it is filled.
        @Override
        public Plugin[] newArray(int size) {
            return new Plugin[size];
        }
    };

    /**
     * Writes just the URN and ignores the flags argument. createFromParcel reads exactly one
     * string, so anything else written here must also be read back there, in the same order.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(value);
    }

    /**
     * Zero means the parceled form holds no file descriptors or other special objects, only a
     * string.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
