/*
 * Holds one browsed page, with its title, URL and visit time, as it arrives from the API through
 * Gson and as it is saved to and restored from a Nitrite document. The API JSON and the stored
 * document use different names for the title and URL, so each has two key constants. The timestamp
 * key is shared by both.
 */
package im.crisp.app.network.serial.data.conversation;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import org.dizitart.no2.Document;
import org.dizitart.no2.mapper.Mappable;
import org.dizitart.no2.mapper.NitriteMapper;

/**
 * A page the visitor browsed, stored inside its conversation.
 */
public final class CrispAPIConversationPage implements Mappable, Serializable {

    /**
     * Renaming a Nitrite key stops pages that were already stored from being read back into their
     * fields.
     */
    public static final String PAGE_TITLE_RETROFIT_KEY = "page_title";
    public static final String PAGE_TITLE_NITRITE_KEY = "pageTitle";
    public static final String PAGE_URL_RETROFIT_KEY = "page_url";
    public static final String PAGE_URL_NITRITE_KEY = "pageURL";
    public static final String TIMESTAMP_KEY = "timestamp";

    @SerializedName(PAGE_TITLE_RETROFIT_KEY)
    private String pageTitle;

    @SerializedName(PAGE_URL_RETROFIT_KEY)
    private String pageURL;

    private long timestamp;

    /* Getters */

    public String getPageTitle() {
        return pageTitle;
    }

    public String getPageURL() {
        return pageURL;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Sorts the pages newest first, so the first page is the last one visited.
     */
    public static void sort(@NonNull List<CrispAPIConversationPage> pages) {
        // Sorts by timestamp, largest first: 100, 300, 200 become 300, 200, 100. Collections.sort
        // is stable, so pages with equal timestamps keep their relative order. The list is sorted
        // in place and must be mutable.
        Collections.sort(pages, (first, second) -> Long.compare(second.timestamp, first.timestamp));
    }

    /**
     * The title is ignored, so two entries with the same URL and timestamp are equal even when
     * their titles differ. super.equals only adds the identity case.
     */
    @Override
    public boolean equals(Object obj) {
        // The same page visited at the same time is one page.
        return super.equals(obj) || obj instanceof CrispAPIConversationPage
                && timestamp == ((CrispAPIConversationPage) obj).timestamp
                && Objects.equals(pageURL, ((CrispAPIConversationPage) obj).pageURL);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, so equal pages land in the same hash
        // bucket.
        return Objects.hash(pageURL, timestamp);
    }

    /* Nitrite */

    @Override
    public Document write(NitriteMapper mapper) {
        final Document document = new Document();
        document.put(PAGE_TITLE_NITRITE_KEY, pageTitle);
        document.put(PAGE_URL_NITRITE_KEY, pageURL);
        document.put(TIMESTAMP_KEY, timestamp);
        return document;
    }

    @Override
    public void read(NitriteMapper mapper, Document document) {
        // A null document leaves every field as it was.
        if (document != null) {
            pageTitle = document.get(PAGE_TITLE_NITRITE_KEY, String.class);
            pageURL = document.get(PAGE_URL_NITRITE_KEY, String.class);
            final Long timestampValue = document.get(TIMESTAMP_KEY, Long.class);
            // A document without a timestamp reads as 0, which sort() places last.
            timestamp = timestampValue != null ? timestampValue : 0L;
        }
    }
}
