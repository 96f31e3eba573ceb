/*
 * Holds a visitor's geolocation: country, region, city and an optional nested pair of float
 * coordinates. Each level maps to a Nitrite document, with the coordinates stored as a
 * sub-document, and each level also has custom Java serialization. The getters lowercase the
 * country and convert the coordinates into an osmdroid GeoPoint. A mock factory builds a fixed
 * Madrid location for a given country.
 */
package im.crisp.app.network.serial.data;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Locale;

import org.dizitart.no2.Document;
import org.dizitart.no2.mapper.Mappable;
import org.dizitart.no2.mapper.NitriteMapper;
import org.osmdroid.util.GeoPoint;

public final class CrispAPIGeolocationData implements Mappable, Serializable {

    public static final String COUNTRY_KEY = "country";
    public static final String REGION_KEY = "region";
    public static final String CITY_KEY = "city";
    public static final String COORDINATES_KEY = "coordinates";

    private String country;
    private String region;
    private String city;
    private CrispAPIGeolocationData.Coordinates coordinates;

    /* Getters */

    public String getCity() {
        return city;
    }

    public String getCountry() {
        // Lowercases with Locale.ROOT, so the result does not depend on the device language; for
        // example, "ES" becomes "es".
        return country != null ? country.toLowerCase(Locale.ROOT) : null;
    }

    public GeoPoint getCoordinates() {
        // Builds a new GeoPoint on every call, and returns null when no coordinates were set or
        // read.
        return coordinates != null ? coordinates.getGeoPoint() : null;
    }

    /* Nitrite */

    @Override
    public Document write(NitriteMapper mapper) {
        final Document document = new Document();
        document.put(COUNTRY_KEY, country);
        document.put(REGION_KEY, region);
        document.put(CITY_KEY, city);
        // Nests the coordinates as their own Document, or stores null when there are none.
        document.put(COORDINATES_KEY, coordinates != null ? coordinates.write(mapper) : null);
        return document;
    }

    @Override
    public void read(NitriteMapper mapper, Document document) {
        if (document != null) {
            country = (String) document.get(COUNTRY_KEY);
            region = (String) document.get(REGION_KEY);
            city = (String) document.get(CITY_KEY);
            // Coordinates stay as they were when the sub-document is absent, so reading into a
            // reused instance keeps old coordinates.
            final Document tempCoordinates = (Document) document.get(COORDINATES_KEY);
            if (tempCoordinates != null) {
                coordinates = new Coordinates();
                coordinates.read(mapper, tempCoordinates);
            }
        }
    }

    /**
     * Writes four objects in a fixed order, and readObject reads them back in the same order;
     * changing one side alone breaks old streams.
     */
    private void writeObject(ObjectOutputStream objectOutputStream) throws IOException {
        objectOutputStream.writeObject(country);
        objectOutputStream.writeObject(region);
        objectOutputStream.writeObject(city);
        // Coordinates has its own writeObject, so two floats are written inside this object.
        objectOutputStream.writeObject(coordinates);
    }

    private void readObject(ObjectInputStream objectInputStream) throws IOException, ClassNotFoundException {
        country = (String) objectInputStream.readObject();
        region = (String) objectInputStream.readObject();
        city = (String) objectInputStream.readObject();
        coordinates = (Coordinates) objectInputStream.readObject();
    }

    /* Mock */

    public static CrispAPIGeolocationData mock(String country) {
        final CrispAPIGeolocationData data = new CrispAPIGeolocationData();
        data.country = country;
        data.region = "MD";
        data.city = "Madrid";
        data.coordinates = Coordinates.mock();
        return data;
    }

    /* Inner classes */

    public static final class Coordinates implements Mappable, Serializable {

        public static final String LATITUDE_KEY = "latitude";
        public static final String LONGITUDE_KEY = "longitude";

        private float latitude;
        private float longitude;

        /* Getters */

        private GeoPoint getGeoPoint() {
            return new GeoPoint(latitude, longitude);
        }

        /* Nitrite */

        @Override
        public Document write(NitriteMapper mapper) {
            final Document document = new Document();
            document.put(LATITUDE_KEY, latitude);
            document.put(LONGITUDE_KEY, longitude);
            return document;
        }

        @Override
        public void read(NitriteMapper mapper, Document document) {
            if (document != null) {
                // The casts work because write stored the Float values boxed from these fields; a
                // missing key makes the unboxing throw.
                latitude = (float) document.get(LATITUDE_KEY);
                longitude = (float) document.get(LONGITUDE_KEY);
            }
        }

        /**
         * The order is latitude then longitude, and readObject must follow the same order.
         */
        private void writeObject(ObjectOutputStream objectOutputStream) throws IOException {
            objectOutputStream.writeFloat(latitude);
            objectOutputStream.writeFloat(longitude);
        }

        private void readObject(ObjectInputStream objectInputStream) throws IOException, ClassNotFoundException {
            latitude = objectInputStream.readFloat();
            longitude = objectInputStream.readFloat();
        }

        /* Statics */

        private static Coordinates mock() {
            final Coordinates coordinates = new CrispAPIGeolocationData.Coordinates();
            coordinates.latitude = 40.417f;
            coordinates.longitude = -3.704f;
            return coordinates;
        }
    }
}
