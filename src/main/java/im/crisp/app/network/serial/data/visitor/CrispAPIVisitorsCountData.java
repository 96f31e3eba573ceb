package im.crisp.app.network.serial.data.visitor;

import androidx.annotation.Keep;

import org.dizitart.no2.Document;
import org.dizitart.no2.mapper.Mappable;
import org.dizitart.no2.mapper.NitriteMapper;

/**
 * Class encapsulating data sent through a "visitors_count" API response
 *
 * @see Mappable
 */
public final class CrispAPIVisitorsCountData implements Mappable {

    /**
     * "count" JSON object key
     */
    @SuppressWarnings("WeakerAccess")
    @Keep
    public static final String COUNT_KEY = "count";

    /**
     * "active" JSON object key
     */
    @SuppressWarnings("WeakerAccess")
    @Keep
    public static final String ACTIVE_KEY = "active";

    /**
     * "limited" JSON object key
     */
    @SuppressWarnings("WeakerAccess")
    @Keep
    public static final String LIMITED_KEY = "limited";

    @SuppressWarnings("unused")
    @Keep
    private long count;

    @SuppressWarnings("unused")
    @Keep
    private long active;

    @SuppressWarnings("unused")
    @Keep
    private boolean limited;

    /**
     * Empty constructor
     */
    public CrispAPIVisitorsCountData() {

    }

    /**
     * Obtain the number of visitors online
     *
     * @return Visitors count
     */
    @Keep
    public long getOnlineCount() {
        return count;
    }

    /**
     * Obtain the active number of visitors from the list of online visitors
     *
     * @return Active visitors count
     */
    @Keep
    public long getActiveCount() {
        return active;
    }

    @Override
    public Document write(NitriteMapper mapper) {
        final Document doc = new Document();

        // Counts are stored as long and read back as Long; a missing key throws a
        // NullPointerException on unboxing.
        doc.put(COUNT_KEY, count);
        doc.put(ACTIVE_KEY, active);
        doc.put(LIMITED_KEY, limited);

        return doc;
    }

    @Override
    public void read(NitriteMapper mapper, Document doc) {
        if (doc != null) {
            count = doc.get(COUNT_KEY, Long.class);
            active = doc.get(ACTIVE_KEY, Long.class);
            limited = doc.get(LIMITED_KEY, Boolean.class);
        }
    }
}
