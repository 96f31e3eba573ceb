/*
 * Holds an activity marker made of a flag saying whether the user is active now and a millisecond
 * timestamp. The static factories fill both fields, and the no-argument constructor exists for the
 * mappers. The same two fields are saved in two ways: the Nitrite write and read methods use the
 * keys "now" and "last", and Java serialization writes the raw primitives.
 */
package im.crisp.app.network.serial.data;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;

import org.dizitart.no2.Document;
import org.dizitart.no2.mapper.Mappable;
import org.dizitart.no2.mapper.NitriteMapper;

public final class CrispAPIActive implements Mappable, Serializable {

    public static final String NOW_KEY = "now";
    public static final String LAST_KEY = "last";

    private boolean now;
    private long last;

    public CrispAPIActive() {
    }

    private CrispAPIActive(boolean now, long last) {
        this.now = now;
        this.last = last;
    }

    /**
     * Marks the user as active, stamped with the current wall-clock time in epoch milliseconds.
     */
    public static CrispAPIActive now() {
        return new CrispAPIActive(true, new Date().getTime());
    }

    public static CrispAPIActive now(long inputTime) {
        return new CrispAPIActive(true, inputTime);
    }

    /**
     * Marks the user as not active now, and records the current time as the last moment seen.
     */
    public static CrispAPIActive last() {
        return new CrispAPIActive(false, new Date().getTime());
    }

    public final boolean getNow() {
        return now;
    }

    @Override
    public Document write(NitriteMapper mapper) {
        final Document document = new Document();
        document.put(NOW_KEY, now);
        document.put(LAST_KEY, last);
        return document;
    }

    @Override
    public void read(NitriteMapper mapper, Document document) {
        if (document != null) {
            // Unboxing casts, so both keys must be present and hold a Boolean and a Long, or the
            // cast throws.
            now = (boolean) document.get(NOW_KEY);
            last = (long) document.get(LAST_KEY);
        }
    }

    /**
     * Writes only the two primitives, boolean first and then long, and readObject must read them
     * back in that same order.
     */
    private void writeObject(ObjectOutputStream objectOutputStream) throws IOException {
        objectOutputStream.writeBoolean(now);
        objectOutputStream.writeLong(last);
    }

    private void readObject(ObjectInputStream objectInputStream) throws IOException, ClassNotFoundException {
        now = objectInputStream.readBoolean();
        last = objectInputStream.readLong();
    }
}
