/*
 * Caches, per website, which known plugins its subscriptions name and when they were last fetched.
 * setPlugins turns raw subscriptions into Plugin values and stamps the time, getPlugins reads the
 * cache, and mustBeFetched tells callers when to refetch. All three synchronize on the class
 * because both static maps are shared.
 */
package im.crisp.app.network.serial.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * A plugin a website is subscribed to; also holds the fetched plugins of websites.
 */
public final class CrispAPIPluginSubscriptionData extends CrispAPIData {

    /**
     * Timestamps for the latest plugins fetch process for websites
     */
    private static HashMap<String, Date> sLatestFetchTimestamp = new HashMap<>(1);

    /**
     * Known subscribed plugins per website ID
     */
    private static HashMap<String, List<Plugin>> sPluginsForWebsite = new HashMap<>(1);

    /**
     * Raw URN from the API; setPlugins keeps it only when it matches a Plugin value.
     */
    private String urn;

    /* Statics */

    /**
     * Flags whether plugins must be fetched for a specific website
     * <p>
     * (if more than 10 minutes passed since the latest fetch)
     *
     * @param websiteId Website ID
     * @return Must recheck plugins
     */
    public static synchronized boolean mustBeFetched(@NonNull String websiteId) {
        final Date lastFetch = sLatestFetchTimestamp.get(websiteId);
        final Date now = new Date();

        // Ten minutes is 600000 ms: a fetch stamped 9 minutes ago (540000 ms) is still fresh, one
        // stamped 11 minutes ago (660000 ms) is not.
        return lastFetch == null || now.getTime() - lastFetch.getTime() > 10 * 60 * 1000;
    }

    /**
     * Get the fetched plugins for a website
     *
     * @param websiteId Website ID
     * @return Plugins, or null when never stored for this website
     */
    @Nullable
    public static synchronized List<Plugin> getPlugins(@NonNull String websiteId) {
        final List<Plugin> plugins = sPluginsForWebsite.get(websiteId);
        // Returns a copy, so callers cannot change the cached list. Null stays distinct from an
        // empty list, which means fetched with no known plugin.
        return plugins != null ? new ArrayList<>(plugins) : null;
    }

    /**
     * Store the known plugins of the subscriptions and update the fetch timestamp
     *
     * @param websiteId     Website ID
     * @param subscriptions Plugin subscriptions
     * @return Plugins known to the app, in subscription order
     */
    @NonNull
    public static synchronized List<Plugin> setPlugins(@NonNull String websiteId, @Nullable List<CrispAPIPluginSubscriptionData> subscriptions) {
        final List<Plugin> plugins = new ArrayList<>();
        if (subscriptions != null) {
            for (CrispAPIPluginSubscriptionData subscription : subscriptions) {
                // Null entries and URNs with no matching Plugin are skipped, so the result holds
                // only plugins the app knows.
                final Plugin plugin = subscription != null ? Plugin.fromValue(subscription.urn) : null;
                if (plugin != null) {
                    plugins.add(plugin);
                }
            }
        }
        // Replaces the previous list and stamps the fetch even when subscriptions is null, so an
        // empty result also stops refetching for ten minutes.
        sPluginsForWebsite.put(websiteId, plugins);
        sLatestFetchTimestamp.put(websiteId, new Date());
        return new ArrayList<>(plugins);
    }

    /**
     * Plugins the app acts upon, each the SDK's plugin of the same URN; crosses Parcel boundaries
     * as that URN.
     */
    public enum Plugin implements Parcelable {
        CHAT_REMINDERS(im.crisp.client.internal.data.plugins.Plugin.CHAT_REMINDERS),
        HELPDESK(im.crisp.client.internal.data.plugins.Plugin.HELPDESK),
        MESSAGE_NOTES(im.crisp.client.internal.data.plugins.Plugin.MESSAGE_NOTES),
        MESSAGE_SEARCH(im.crisp.client.internal.data.plugins.Plugin.MESSAGE_SEARCH),
        MESSAGE_SHORTCUTS(im.crisp.client.internal.data.plugins.Plugin.MESSAGE_SHORTCUTS),
        ROUTING(im.crisp.client.internal.data.plugins.Plugin.ROUTING),
        TWILIO_SMS(im.crisp.client.internal.data.plugins.Plugin.TWILIO_SMS),
        UNLIMITED_HISTORY(im.crisp.client.internal.data.plugins.Plugin.UNLIMITED_HISTORY),
        VISITOR_MAP(im.crisp.client.internal.data.plugins.Plugin.VISITOR_MAP);

        private final String value;

        Plugin(im.crisp.client.internal.data.plugins.Plugin plugin) {
            // Keeps the SDK plugin's value string, which fromValue compares and the Parcel form
            // carries.
            this.value = plugin.getValue();
        }

        /**
         * Returns null for an unknown URN or null.
         */
        @Nullable
        public static Plugin fromValue(@Nullable String value) {
            for (Plugin plugin : Plugin.values()) {
                // Comparing from the non-null stored value means a null argument simply matches
                // nothing.
                if (plugin.value.equals(value)) {
                    return plugin;
                }
            }
            return null;
        }

        public static final Creator<Plugin> CREATOR = new Creator<Plugin>() {
            @Override
            public Plugin createFromParcel(Parcel in) {
                // An unknown URN read back from a Parcel yields null rather than throwing.
                return Plugin.fromValue(in.readString());
            }

            @Override
            public Plugin[] newArray(int size) {
                return new Plugin[size];
            }
        };

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            // Only the URN is written; createFromParcel maps it back to the constant.
            parcel.writeString(value);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }
}
