/*
 * Holds one suggested segment name with its usage count, and keeps a static in-memory cache of
 * these per website id. Callers check mustBeFetched, load the data, then call setSegments or
 * addSegments and setFetched. The segment lists are kept sorted by the shared comparator, and
 * getSegments returns only the names in that order. The timestamp map and the segment map are
 * separate, so marking a site as fetched does not touch its segments.
 */
package im.crisp.app.network.serial.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.dizitart.no2.Document;
import org.dizitart.no2.mapper.NitriteMapper;

public final class CrispAPIConversationsSuggestedSegmentData extends CrispAPIData {

    private static final String SEGMENT_KEY = "segment";
    /**
     * The count field is written and read under this key.
     */
    private static final String COUNT_KEY = "url";

    private static final Comparator<CrispAPIConversationsSuggestedSegmentData> sComparator;
    /**
     * Lists are stored by reference and sorted in place, so each list handed to setSegments
     * becomes the cached list.
     */
    private static HashMap<String, List<CrispAPIConversationsSuggestedSegmentData>> sSegmentsForWebsite = new HashMap<>(1);
    private static HashMap<String, Long> sTimestampForWebsite = new HashMap<>(1);

    private String segment;
    private int count;

    @Override
    public Document write(NitriteMapper mapper) {
        final Document document = super.write(mapper);
        document.put(SEGMENT_KEY, segment);
        document.put(COUNT_KEY, count);
        return document;
    }

    @Override
    public void read(NitriteMapper mapper, Document document) {
        super.read(mapper, document);
        if (document != null) {
            segment = document.get(SEGMENT_KEY, String.class);
            // Unboxes the Integer, so a document missing this key throws.
            count = document.get(COUNT_KEY, Integer.class);
        }
    }

    public static boolean mustBeFetched(String websiteId) {
        final Long timeStamp = sTimestampForWebsite.get(websiteId);
        // The cache goes stale after 10 * 60 * 1000 = 600000 ms. For example, a site fetched at
        // time T reports false at T+600000 and true at T+600001, and a site never fetched always
        // reports true.
        return timeStamp == null || new Date().getTime() - timeStamp > 10 * 60 * 1000;
    }

    public static void setFetched(String websiteId) {
        sTimestampForWebsite.put(websiteId, new Date().getTime());
    }

    /**
     * Returns null when the site has no list yet; otherwise it returns a new list of names in the
     * same count-descending order.
     */
    public static synchronized List<String> getSegments(String websiteId) {
        final List<CrispAPIConversationsSuggestedSegmentData> segments = sSegmentsForWebsite.get(websiteId);
        if (segments == null) {
            return null;
        }
        final List<String> segmentStrings = new ArrayList<>(segments.size());
        for (CrispAPIConversationsSuggestedSegmentData segment : segments) {
            segmentStrings.add(segment.segment);
        }
        return segmentStrings;
    }

    public static synchronized void setSegments(String websiteId, List<CrispAPIConversationsSuggestedSegmentData> inputSegments) {
        // Sorts the caller's list itself and then caches that same object, replacing any earlier
        // list for the site.
        Collections.sort(inputSegments, sComparator);
        sSegmentsForWebsite.put(websiteId, inputSegments);
    }

    public static synchronized void addSegments(String websiteId, List<CrispAPIConversationsSuggestedSegmentData> inputSegments) {
        final List<CrispAPIConversationsSuggestedSegmentData> segments = sSegmentsForWebsite.get(websiteId);
        if (segments == null) {
            setSegments(websiteId, inputSegments);
        } else {
            // Appends to the cached list and re-sorts it; duplicates are not merged, so a segment
            // added twice appears twice.
            segments.addAll(inputSegments);
            Collections.sort(segments, sComparator);
        }
    }

    /* Statics */

    static {
        // Higher counts first, then segments in reverse order
        sComparator = (o1, o2) -> {
            // Reversed arguments give a descending order. Counts 5 and 3 put the count-5 entry
            // first; with equal counts, "b" comes before "a".
            final int count = Integer.compare(o2.count, o1.count);
            return count == 0 ? o2.segment.compareTo(o1.segment) : count;
        };
    }
}
