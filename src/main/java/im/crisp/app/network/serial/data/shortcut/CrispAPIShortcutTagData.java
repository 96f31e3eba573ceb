package im.crisp.app.network.serial.data.shortcut;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import im.crisp.app.network.serial.data.CrispAPIData;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Class holding the fetched shortcut tags of websites.
 */
public final class CrispAPIShortcutTagData extends CrispAPIData {

    /**
     * Timestamps for the latest shortcut tags fetch process for websites
     */
    private static HashMap<String, Date> sLatestFetchTimestamp = new HashMap<>(1);

    /**
     * Shortcut tags per website ID
     */
    private static HashMap<String, List<String>> sShortcutTagsForWebsite = new HashMap<>(1);

    /**
     * Flags whether shortcut tags must be fetched for a specific website
     * <p>
     * (if more than 10 minutes passed since the latest fetch)
     *
     * @param websiteId Website ID
     * @return Must recheck shortcut tags
     */
    public static synchronized boolean mustBeFetched(@NonNull String websiteId) {
        // Same 10-minute window as for shortcuts (600000 ms), tracked in a separate map, so tags
        // and shortcuts expire independently.
        final Date lastFetch = sLatestFetchTimestamp.get(websiteId);
        final Date now = new Date();

        return lastFetch == null || now.getTime() - lastFetch.getTime() > 10 * 60 * 1000;
    }

    /**
     * Get the fetched shortcut tags for a website
     *
     * @param websiteId Website ID
     * @return Shortcut tags
     */
    @Nullable
    public static synchronized List<String> getShortcutTags(@NonNull String websiteId) {
        final List<String> tags = sShortcutTagsForWebsite.get(websiteId);
        // Returns a copy, so callers cannot change the cached list; null means tags were never
        // stored for this website.
        return tags != null ? new ArrayList<>(tags) : null;
    }

    /**
     * Store the shortcut tags and update the fetch timestamp
     *
     * @param websiteId    Website ID
     * @param shortcutTags Shortcut tags
     */
    public static synchronized void setShortcutTags(@NonNull String websiteId, @NonNull List<String> shortcutTags) {
        // The list is stored as given, not copied; later changes to it by the caller show up in
        // the cache.
        sShortcutTagsForWebsite.put(websiteId, shortcutTags);
        sLatestFetchTimestamp.put(websiteId, new Date());
    }
}
