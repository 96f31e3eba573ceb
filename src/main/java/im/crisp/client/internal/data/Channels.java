/*
 * Turns the channel values read from JSON by Gson into Channel objects that can label, iconify,
 * open and link themselves. toAdapterArray builds the list used to render a table view, while
 * getHelpDesk and getStatus build single channels. An email channel ignores its stored value: open
 * and getUrl build its address from the session hash and the settings mailer held in DataCache, so
 * an email channel does nothing until both are cached. Channel is immutable, and its external flag
 * matters only to helpdesk channels.
 */
package im.crisp.client.internal.data;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.internal.cache.DataCache;
import im.crisp.client.internal.network.EventBus;
import im.crisp.client.internal.network.events.inbound.SessionJoinedEvent;
import im.crisp.client.internal.network.events.inbound.SettingsEvent;
import im.crisp.client.internal.utils.Theme;
import im.crisp.common.utils.IntentUtils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Container for all information about channels.
 */
public final class Channels {
    /**
     * An object that represents a channel. You can check the type of the channel and get the
     * associated information very easily.
     */
    public final static class Channel {

        /**
         * Check the type of the channel into an easy-to-read string.
         */
        public String toString(Context context) {
            // Email and phone take their label from theme text; every other type falls back to the
            // capitalised type key.
            switch (type) {
                case EMAIL:
                    return Theme.Text.getChannelEmail(context);
                case PHONE:
                    return Theme.Text.getChannelPhone(context);
                default:
                    return toString();
            }
        }

        @Override
        public String toString() {
            // Only the first letter of the raw key is upper-cased, so "whatsapp" becomes
            // "Whatsapp"; Locale.ROOT keeps the result the same whatever the device locale is.
            return type.value.substring(0, 1).toUpperCase(Locale.ROOT) + type.value.substring(1);
        }

        /**
         * Get the resource ID for an humanized icon which displays the channel.
         *
         * @return The resource ID for an humanized icon which displays the channel.
         */
        public int getIconRes(Context context) {
            // Status and helpdesk have no header icon, and 0 means no resource. Other types look
            // up a drawable by name at runtime, such as crisp_sdk_header_channel_telegram, and
            // getIdentifier also yields 0 when no such drawable exists.
            if (type == ChannelType.STATUS || type == ChannelType.HELPDESK) return 0;
            return context.getResources().getIdentifier("crisp_sdk_header_channel_" + type.value, "drawable", context.getPackageName());
        }

        /**
         * Defines how to open the channel URL
         *
         * @param context - The context from which this method is called
         */
        public void open(Context context) {
            // Email is exempt because its address comes from the cache, not from value; any other
            // type with a null value does nothing.
            if (type != ChannelType.EMAIL && value == null) return;
            Intent intent;
            switch (type) {
                case PHONE: {
                    String tel = "tel:" + value;
                    intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse(tel));
                    // The dialer starts only when some activity can handle the intent, so a device
                    // without one does not throw ActivityNotFoundException; ACTION_DIAL prefills
                    // the number without calling it.
                    if (intent.resolveActivity(context.getPackageManager()) != null) {
                        context.startActivity(intent);
                    }
                    break;
                }
                case EMAIL: {
                    DataCache dataCache = DataCache.getInstance();
                    SessionJoinedEvent session = dataCache.getSession();
                    SettingsEvent settings = dataCache.getSettings();
                    if (session == null || settings == null) return;
                    // The address is built from cached parts, so a session hash h and a mailer
                    // value m give s.h.i@m.
                    String address = "s." + session.getSessionHash() + ".i@" + settings.mailer;
                    String[] recipient = new String[1];
                    recipient[0] = address;
                    intent = new Intent(Intent.ACTION_SENDTO);
                    // A bare mailto: URI limits the handlers to email apps, and the recipient goes
                    // in EXTRA_EMAIL, which takes an array.
                    intent.setData(Uri.parse("mailto:"));
                    intent.putExtra(Intent.EXTRA_EMAIL, recipient);
                    if (intent.resolveActivity(context.getPackageManager()) != null) {
                        context.startActivity(intent);
                    }
                    break;
                }
                case HELPDESK: {
                    // Only an internal helpdesk opens through the EventBus; an external one falls
                    // through to default and opens its URL.
                    if(!external) {
                        EventBus.getInstance().openHelpdesk();
                        break;
                    }
                }
                default: {
                    String url = getUrl();
                    IntentUtils.openExternalUrl(context, url);
                    break;
                }
            }
        }

        /**
         * Get an external URL for the current channel.
         *
         * @return An external URL for the current channel.
         */
        public String getUrl() {
            // The null rule is the same as in open(), so non-email types with no value return
            // null.
            if (type != ChannelType.EMAIL && value == null) return null;
            String url = null;
            switch (type) {
                case PHONE:
                    url = "tel:" + value;
                    break;
                case EMAIL: {
                    DataCache dataCache = DataCache.getInstance();
                    SessionJoinedEvent session = dataCache.getSession();
                    SettingsEvent settings = dataCache.getSettings();
                    if (session == null || settings == null) return null;
                    String address = "s." + session.getSessionHash() + ".i@" + settings.mailer;
                    url = "mailto:" + address;
                    break;
                }
                case HELPDESK:
                case STATUS:
                    url = "https://" + value;
                    break;
                case MESSENGER:
                    url = "https://m.me/" + value;
                    break;
                case TELEGRAM:
                    url = "https://telegram.me/" + value;
                    break;
                case TWITTER:
                    url = "https://twitter.com/" + value;
                    break;
                case INSTAGRAM:
                    url = "https://www.instagram.com/" + value;
                    break;
                case WHATSAPP:
                    url = "https://wa.me/" + value;
                    break;
            }
            return url;
        }

        /** @return A type for the current channel. */
        public ChannelType getType() {
            return type;
        }

        private final ChannelType type;
        private final String value;
        /**
         * Only open() reads this flag, and only for helpdesk channels; the two-argument
         * constructor sets it to true.
         */
        private final boolean external;


        private Channel(ChannelType type, String value) {
            this(type, value, true);
        }

        private Channel(ChannelType type, String value, boolean external) {
            this.type = type;
            this.value = value;
            this.external = external;
        }
    }

    /**
     * The type of the channel.
     */
    public enum ChannelType {
        HELPDESK("helpdesk"),
        EMAIL("email"),
        PHONE("phone"),
        TWITTER("twitter"),
        MESSENGER("messenger"),
        TELEGRAM("telegram"),
        STATUS("status"),
        INSTAGRAM("instagram"),
        WHATSAPP("whatsapp");

        /**
         * The key feeds the labels from toString, the drawable names and the URL switch; it is not
         * used for serialisation.
         */
        ChannelType(String value) {
            this.value = value;
        }

        private final String value;

    }


    /**
     * A key missing from the JSON leaves its field null, which toAdapterArray reads as the channel
     * being absent.
     */
    @SerializedName("email")
    private String email;

    @SerializedName("helpdesk")
    private String helpdesk;

    @SerializedName("phone")
    private String phone;
    @SerializedName("twitter")
    private String twitter;
    @SerializedName("messenger")
    private String messenger;
    @SerializedName("telegram")
    private String telegram;
    @SerializedName("status")
    private String status;
    @SerializedName("instagram")
    private String instagram;
    @SerializedName("whatsapp")
    private String whatsapp;

    /**
     * Convert the container to an array of channels.
     *
     * @return An array of channels that can be used to render a table view.
     */
    public ArrayList<Channel> toAdapterArray() {
        // Email is always added, even with a null value, because its address comes from the
        // session; the other six are added only when present, so 7 is the most entries the list
        // can hold.
        ArrayList<Channel> channels = new ArrayList<>(7);
        channels.add(new Channel(ChannelType.EMAIL, email));
        if (phone != null) channels.add(new Channel(ChannelType.PHONE, phone));
        if (messenger != null) channels.add(new Channel(ChannelType.MESSENGER, messenger));
        if (telegram != null) channels.add(new Channel(ChannelType.TELEGRAM, telegram));
        if (twitter != null) channels.add(new Channel(ChannelType.TWITTER, twitter));
        if (whatsapp != null) channels.add(new Channel(ChannelType.WHATSAPP, whatsapp));
        if (instagram != null) channels.add(new Channel(ChannelType.INSTAGRAM, instagram));
        return channels;
    }

    public boolean hasHelpdesk() {
        return helpdesk != null;
    }

    public Channel getHelpDesk() {
        return getHelpDesk(false);
    }

    /**
     * Gives null when no helpdesk value was received. The no-argument overload passes false, so
     * that channel opens inside the app.
     */
    public Channel getHelpDesk(boolean useExternal) {
        return hasHelpdesk() ? new Channel(ChannelType.HELPDESK, helpdesk, useExternal) : null;
    }

    /**
     * The channel is built even when status is null, in which case open does nothing and getUrl
     * returns null.
     */
    public Channel getStatus() {
        return new Channel(ChannelType.STATUS, status);
    }
}
