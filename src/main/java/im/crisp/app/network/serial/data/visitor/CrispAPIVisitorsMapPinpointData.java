package im.crisp.app.network.serial.data.visitor;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import im.crisp.app.database.CrispDatabase;
import im.crisp.app.network.serial.data.CrispAPIGeolocationData;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;

import org.dizitart.no2.Document;
import org.dizitart.no2.mapper.Mappable;
import org.dizitart.no2.mapper.NitriteMapper;
import org.osmdroid.util.GeoPoint;

/**
 * Class that encapsulates data of a map pinpoint (and visitors for the pinpoint's location)
 *
 * @see CrispAPIVisitorData
 * @see CrispAPIGeolocationData
 */
public final class CrispAPIVisitorsMapPinpointData implements Mappable, Serializable {

    /**
     * "visitors" JSON object key
     */
    @SuppressWarnings("WeakerAccess")
    @Keep
    public static final String VISITORS_KEY = "visitors";

    /**
     * "geolocation" JSON object key
     */
    @SuppressWarnings("WeakerAccess")
    @Keep
    public static final String GEOLOCATION_KEY = "geolocation";

    private Visitors visitors;

    private CrispAPIGeolocationData geolocation;

    /**
     * Empty deserialization constructor
     */
    public CrispAPIVisitorsMapPinpointData() {

    }

    /**
     * Obtain the visitors count
     *
     * @return Visitors count
     */
    public int getCount() {
        // Returns 0 when the visitors block is missing.
        return visitors != null ? visitors.count : 0;
    }

    /**
     * Obtain the visitors list
     *
     * @return Visitors list
     */
    @Nullable
    public List<CrispAPIVisitorData> getVisitors() {
        return visitors != null ? visitors.sessions : null;
    }

    /**
     * Obtain the pinpoint's location information
     *
     * @return Geographical location information
     */
    public CrispAPIGeolocationData getLocation() {
        return geolocation;
    }

    /**
     * Obtain the pinpoint's coordinates
     *
     * @return Geographical coordinates
     * @see CrispAPIGeolocationData#getCoordinates()
     */
    @Nullable
    public GeoPoint getCoordinates() {
        return geolocation != null ? geolocation.getCoordinates() : null;
    }

    /**
     * Obtain the country
     *
     * @return Geographical coordinates location, country
     * @see CrispAPIGeolocationData#getCountry()
     */
    @Nullable
    public String getCountry() {
        return geolocation != null ? geolocation.getCountry() : null;
    }

    /**
     * Obtain the city
     *
     * @return Geographical coordinates location, city
     * @see CrispAPIGeolocationData#getCity()
     */
    @Nullable
    public String getCity() {
        return geolocation != null ? geolocation.getCity() : null;
    }

    /**
     * Check pinpoint information for visitors that need initialisation
     *
     * @param data Pinpoints list to initialise
     */
    public static void initData(@NonNull List<CrispAPIVisitorsMapPinpointData> data) {
        for (CrispAPIVisitorsMapPinpointData pinpoint : data) {
            if (pinpoint.visitors != null && pinpoint.visitors.sessions != null) {
                for (final CrispAPIVisitorData visitor : pinpoint.visitors.sessions) {
                    // Each visitor gets the same geolocation instance as the pinpoint, so every
                    // visitor at a point shares one object.
                    visitor.setGeolocation(pinpoint.geolocation); // Visitor shortcut to geolocation
                }
            }
        }
    }

    @Override
    public Document write(NitriteMapper mapper) {
        final Document doc = new Document();

        doc.put(VISITORS_KEY, visitors != null ? visitors.write(mapper) : null);
        doc.put(GEOLOCATION_KEY, geolocation != null ? geolocation.write(mapper) : null);

        return doc;
    }

    @Override
    public void read(NitriteMapper mapper, Document doc) {
        if (doc != null) {
            final Document visitorsDoc = doc.get(VISITORS_KEY, Document.class);
            if (visitorsDoc != null) {
                visitors = new Visitors();
                visitors.read(mapper, visitorsDoc);
            }
            final Document geolocationDoc = doc.get(GEOLOCATION_KEY, Document.class);
            if (geolocationDoc != null) {
                geolocation = new CrispAPIGeolocationData();
                geolocation.read(mapper, geolocationDoc);
            }
        }
    }

    /**
     * Serialize this object to an output stream
     *
     * @param outputStream Object output stream
     * @throws IOException Failure of the serialization operation
     */
    private void writeObject(@NonNull ObjectOutputStream outputStream) throws IOException {
        // The order must match readObject().
        outputStream.writeObject(visitors);
        outputStream.writeObject(geolocation);
    }

    /**
     * Deserialize this object from an input stream
     *
     * @param inputStream Object input stream
     * @throws IOException            Failure of the deserialization operation
     * @throws ClassNotFoundException Serialized data class not found
     */
    private void readObject(@NonNull ObjectInputStream inputStream) throws IOException, ClassNotFoundException {
        visitors = (Visitors) inputStream.readObject();
        geolocation = (CrispAPIGeolocationData) inputStream.readObject();
    }

    /**
     * Inner class for visitors of this pinpoint
     */
    @SuppressWarnings("WeakerAccess")
    public static final class Visitors implements Mappable, Serializable {

        /**
         * "count" JSON object key
         */
        @Keep
        public static final String COUNT_KEY = "count";

        /**
         * "threshold" JSON object key
         */
        @Keep
        public static final String THRESHOLD_KEY = "threshold";

        /**
         * "sessions" JSON object key
         */
        @Keep
        public static final String SESSIONS_KEY = "sessions";

        private int count;

        private int threshold;

        private List<CrispAPIVisitorData> sessions;

        /**
         * Empty deserialization constructor
         */
        public Visitors() {

        }

        @Override
        public Document write(NitriteMapper mapper) {
            final Document doc = new Document();

            doc.put(COUNT_KEY, count);
            doc.put(THRESHOLD_KEY, threshold);
            // Sessions are stored as a list of visitor documents through each visitor's own
            // write().
            doc.put(SESSIONS_KEY, CrispDatabase.toDocumentsList(mapper, sessions));

            return doc;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void read(NitriteMapper mapper, Document doc) {
            if (doc != null) {
                count = doc.get(COUNT_KEY, Integer.class);
                threshold = doc.get(THRESHOLD_KEY, Integer.class);
                final List<Document> visitorsDocList = (List<Document>) doc.get(SESSIONS_KEY);
                try {
                    // If instantiation fails, the exception is swallowed and sessions keeps its
                    // previous value, which is null on a new instance.
                    sessions = CrispDatabase.toElementsList(mapper, visitorsDocList, CrispAPIVisitorData.class);
                } catch (@NonNull InstantiationException | IllegalAccessException exc) {
                    // Instantiation errors are ignored, sessions stay unchanged
                }
            }
        }

        /**
         * Serialize this object to an output stream
         *
         * @param outputStream Object output stream
         * @throws IOException Failure of the serialization operation
         */
        private void writeObject(@NonNull ObjectOutputStream outputStream) throws IOException {
            // The write order must match readObject(): count, threshold, then sessions.
            outputStream.writeInt(count);
            outputStream.writeInt(threshold);
            outputStream.writeObject(sessions);
        }

        /**
         * Deserialize this object from an input stream
         *
         * @param inputStream Object input stream
         * @throws IOException            Failure of the deserialization operation
         * @throws ClassNotFoundException Serialized data class not found
         */
        @SuppressWarnings("unchecked")
        private void readObject(@NonNull ObjectInputStream inputStream) throws IOException, ClassNotFoundException {
            count = inputStream.readInt();
            threshold = inputStream.readInt();
            sessions = (List<CrispAPIVisitorData>) inputStream.readObject();
        }
    }
}
