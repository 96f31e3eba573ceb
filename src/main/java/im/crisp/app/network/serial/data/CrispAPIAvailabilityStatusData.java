/*
 * Holds a user's availability status as a single Nitrite record. The record uses the JSON field
 * "user_id" and a status enum. On write, the status is stored as its string value. On read, it is
 * rebuilt from either an enum instance or that string.
 */
package im.crisp.app.network.serial.data;

import com.google.gson.annotations.SerializedName;

import org.dizitart.no2.Document;
import org.dizitart.no2.mapper.NitriteMapper;
import org.dizitart.no2.objects.Id;

public final class CrispAPIAvailabilityStatusData extends CrispAPIData {

    public static final String NITRITE_ID_KEY = "nitriteId";
    public static final int NITRITE_ID_VALUE = 0;

    public static final String USER_ID_KEY = "user_id";
    public static final String STATUS_KEY = "status";

    /**
     * Every instance carries the same id 0, so all stored statuses share one key.
     */
    @Id
    private final int nitriteId = NITRITE_ID_VALUE;

    @SerializedName(USER_ID_KEY)
    private String userId;
    private Status status;

    @Override
    public Document write(NitriteMapper nitriteMapper) {
        final Document document = super.write(nitriteMapper);
        document.put(NITRITE_ID_KEY, nitriteId);
        document.put(USER_ID_KEY, userId);
        // Stores the enum's string, such as "away", rather than the enum object; a null status
        // throws here.
        document.put(STATUS_KEY, status.getValue());
        return document;
    }

    @Override
    public void read(NitriteMapper nitriteMapper, Document document) {
        super.read(nitriteMapper, document);
        if (document != null) {
            userId = (String) document.get(USER_ID_KEY);
            final Object tempStatus = document.get(STATUS_KEY);
            // Accepts an already mapped Status or its string form. For example, "online" maps to
            // ONLINE, while an unrecognised string leaves status null.
            status = tempStatus instanceof Status ? (Status) tempStatus : Status.fromValue((String) tempStatus);
        }
    }

    /* Enums */

    public enum Status {
        @SerializedName("online")
        ONLINE("online"),
        @SerializedName("away")
        AWAY("away"),
        @SerializedName("offline")
        OFFLINE("offline");

        private final String value;

        Status(String value) {
            this.value = value;
        }

        public final String getValue() {
            return value;
        }

        /**
         * Linear scan over the three constants; returns null when nothing matches, including for a
         * null input.
         */
        private static Status fromValue(String value) {
            for (Status status : values()) {
                if (status.getValue().equals(value)) {
                    return status;
                }
            }
            return null;
        }
    }

    /* Getters */

    public Status getStatus() {
        return status;
    }
}
