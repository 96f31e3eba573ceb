/*
 * Keeps an in-memory cache of suggestion entries for each website, where each entry is a key with
 * a count, and lets each entry be saved and restored as a Nitrite document through write and read.
 * setData and addData keep each website's list sorted by count descending, then by key descending,
 * and getData returns only the keys in that order. A separate timestamp map, used through
 * mustBeFetched and setFetched, tells whether the cached entries are older than ten minutes.
 * Callers check mustBeFetched, load entries, then call setData or addData and setFetched.
 */
package im.crisp.app.network.serial.data.conversation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import im.crisp.app.network.serial.data.CrispAPIData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.dizitart.no2.Document;
import org.dizitart.no2.mapper.NitriteMapper;

public final class CrispAPIConversationsDataSuggestData extends CrispAPIData {

    private static final String KEY_KEY = "key";
    private static final String COUNT_KEY = "count";

    /**
     * Higher counts sort first, and equal counts fall back to reverse key order, so entries 5 "b",
     * 5 "a" and 2 "c" sort as b, a, c.
     */
    private static final Comparator<CrispAPIConversationsDataSuggestData> sComparator = (d1, d2) -> {
        final int comparison = Integer.compare(d2.count, d1.count);
        if (comparison != 0) {
            return comparison;
        }
        return d2.key.compareTo(d1.key);
    };
    private static HashMap<String, List<CrispAPIConversationsDataSuggestData>> sDataForWebsite = new HashMap<>(1);
    private static HashMap<String, Long> sTimestampForWebsite = new HashMap<>(1);

    private String key;
    private int count;

    @NonNull
    @Override
    public Document write(NitriteMapper nitriteMapper) {
        final Document document = super.write(nitriteMapper);
        document.put(KEY_KEY, key);
        document.put(COUNT_KEY, count);
        return document;
    }

    @Override
    public void read(NitriteMapper nitriteMapper, Document document) {
        super.read(nitriteMapper, document);
        if (document != null) {
            key = document.get(KEY_KEY, String.class);
            count = document.get(COUNT_KEY, Integer.class);
        }
    }

    public static boolean mustBeFetched(@Nullable final String websiteId) {
        final Long when = sTimestampForWebsite.get(websiteId);
        final Date now = new Date();
        // A refetch is due when no fetch was recorded for this website or the last one is more
        // than 600000 ms (ten minutes) old; a null websiteId works as an ordinary map key.
        return when == null || (now.getTime() - when) > 600_000;
    }

    public static void setFetched(@Nullable final String websiteId) {
        sTimestampForWebsite.put(websiteId, new Date().getTime());
    }

    @Nullable
    public static synchronized List<String> getData(@Nullable final String websiteId) {
        final List<CrispAPIConversationsDataSuggestData> data = sDataForWebsite.get(websiteId);
        if (data == null) {
            return null;
        }
        final List<String> keys = new ArrayList<>(data.size());
        for (CrispAPIConversationsDataSuggestData crispAPIConversationsDataSuggestData : data) {
            keys.add(crispAPIConversationsDataSuggestData.key);
        }
        return keys;
    }

    public static synchronized void setData(@Nullable final String websiteId, List<CrispAPIConversationsDataSuggestData> data) {
        // Sorts the caller's list in place and stores that same list object, so later addData
        // calls extend it directly.
        Collections.sort(data, sComparator);
        sDataForWebsite.put(websiteId, data);
    }

    public static synchronized void addData(@Nullable final String websiteId, List<CrispAPIConversationsDataSuggestData> data) {
        final List<CrispAPIConversationsDataSuggestData> dataForWebsite = sDataForWebsite.get(websiteId);
        if (dataForWebsite == null) {
            setData(websiteId, data);
            return;
        }
        dataForWebsite.addAll(data);
        Collections.sort(dataForWebsite, sComparator);
    }
}
