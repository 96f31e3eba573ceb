/*
 * Holds the signed-in user's availability schedule, decides from the current time whether the user
 * counts as online, and converts itself to and from Nitrite documents. isOnline shifts UTC by the
 * stored offset, then checks the day flags of Days and the time ranges of Hour. Days and Hour are
 * written as nested documents and read back through their private static read methods.
 */
package im.crisp.app.network.serial.data;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.dizitart.no2.Document;
import org.dizitart.no2.mapper.NitriteMapper;
import org.dizitart.no2.objects.Id;

/**
 * Single-row availability schedule of the signed-in user: nitriteId is fixed at 0, so saving
 * replaces the stored schedule. Keys are the same in JSON, in the update body and in Nitrite.
 */
public final class CrispAPIScheduleData extends CrispAPIData {

    public static final String NITRITE_ID_KEY = "nitriteId";
    public static final int NITRITE_ID_VALUE = 0;

    public static final String ENABLED_KEY = "enabled";
    public static final String PRESENCE_KEY = "presence";
    public static final String STEALTH_KEY = "stealth";
    public static final String OFFSET_KEY = "offset";
    public static final String DAYS_KEY = "days";
    public static final String HOURS_KEY = "hours";
    public static final String TIMESTAMP_KEY = "timestamp";

    @Id
    private final int nitriteId = NITRITE_ID_VALUE;

    private boolean enabled;
    private boolean presence;
    private boolean stealth;
    /**
     * Minutes to add to the schedule's local time to get UTC (e.g. -120 for UTC+2).
     */
    private int offset;
    /**
     * Null means no day restriction: isOnline then skips the day check.
     */
    private Days days;
    /**
     * Null or empty means the whole day counts once the day check passes.
     */
    private List<Hour> hours;

    /**
     * Time of the latest fetch; null until set, so a schedule never fetched must be fetched.
     */
    private Date timestamp;

    /* Getters */

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isPresence() {
        return presence;
    }

    public boolean isStealth() {
        return stealth;
    }

    public int getOffset() {
        return offset;
    }

    public Days getDays() {
        return days;
    }

    public List<Hour> getHours() {
        return hours;
    }

    /**
     * Always online without a schedule; with one, online only on a scheduled day within one of the
     * scheduled hours, both read in the schedule's own time offset.
     */
    public boolean isOnline() {
        if (!enabled) {
            return true;
        }
        // Starts from the current instant in UTC, so the device's own time zone plays no part.
        final Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Subtracting the offset turns UTC into the schedule's local time: with -120 (UTC+2) and
        // 10:00 UTC, the clock reads 12:00.
        now.add(Calendar.MINUTE, -offset);
        // The day is read after the shift, so near midnight it can differ from the UTC day.
        if (days != null && !days.isDay(now.get(Calendar.DAY_OF_WEEK))) {
            return false;
        }
        if (hours == null || hours.isEmpty()) {
            return true;
        }
        // Minutes since local midnight, the unit Hour.contains compares: 12:30 gives 750.
        final int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        // One matching range is enough; the ranges need not be sorted or disjoint.
        for (Hour hour : hours) {
            if (hour.contains(minutes)) {
                return true;
            }
        }
        return false;
    }

    public boolean mustBeFetched() {
        // Stale when never fetched or older than ten minutes: 600000 ms.
        return timestamp == null || new Date().getTime() - timestamp.getTime() > 10 * 60 * 1000;
    }

    public void setTimestamp() {
        // Stamps the current time that mustBeFetched compares against; write stores it, so
        // freshness survives a reload.
        this.timestamp = new Date();
    }

    /* Nitrite */

    @Override
    public Document write(NitriteMapper mapper) {
        // Starts from the parent class's document and adds this class's keys to it.
        final Document document = super.write(mapper);
        document.put(NITRITE_ID_KEY, nitriteId);
        document.put(ENABLED_KEY, enabled);
        document.put(PRESENCE_KEY, presence);
        document.put(STEALTH_KEY, stealth);
        document.put(OFFSET_KEY, offset);
        document.put(DAYS_KEY, days != null ? days.write() : null);
        // The hours key is left out when there are no hours, while days is stored as null; read
        // turns both into null fields.
        if (hours != null) {
            final List<Document> hoursDocuments = new ArrayList<>(hours.size());
            for (Hour hour : hours) {
                hoursDocuments.add(hour.write());
            }
            document.put(HOURS_KEY, hoursDocuments);
        }
        document.put(TIMESTAMP_KEY, timestamp);
        return document;
    }

    @Override
    public void read(NitriteMapper mapper, Document document) {
        super.read(mapper, document);
        if (document != null) {
            // A missing or non-boolean value reads as false.
            enabled = Boolean.TRUE.equals(document.get(ENABLED_KEY));
            presence = Boolean.TRUE.equals(document.get(PRESENCE_KEY));
            stealth = Boolean.TRUE.equals(document.get(STEALTH_KEY));
            final Integer offsetValue = document.get(OFFSET_KEY, Integer.class);
            // A missing offset falls back to 0, that is, UTC.
            offset = offsetValue != null ? offsetValue : 0;
            final Document daysDocument = document.get(DAYS_KEY, Document.class);
            days = daysDocument != null ? Days.read(daysDocument) : null;
            final List<?> hoursDocuments = document.get(HOURS_KEY, List.class);
            if (hoursDocuments != null) {
                hours = new ArrayList<>(hoursDocuments.size());
                for (Object hourDocument : hoursDocuments) {
                    // Each stored element is cast to Document, the form write puts in the list.
                    hours.add(Hour.read((Document) hourDocument));
                }
            } else {
                hours = null;
            }
            timestamp = document.get(TIMESTAMP_KEY, Date.class);
        }
    }

    /**
     * Week days on which the schedule applies.
     */
    public static final class Days implements Cloneable, Serializable {

        private boolean monday;
        private boolean tuesday;
        private boolean wednesday;
        private boolean thursday;
        private boolean friday;
        private boolean saturday;
        private boolean sunday;

        public boolean getMonday() {
            return monday;
        }

        public void setMonday(boolean monday) {
            this.monday = monday;
        }

        public boolean getTuesday() {
            return tuesday;
        }

        public void setTuesday(boolean tuesday) {
            this.tuesday = tuesday;
        }

        public boolean getWednesday() {
            return wednesday;
        }

        public void setWednesday(boolean wednesday) {
            this.wednesday = wednesday;
        }

        public boolean getThursday() {
            return thursday;
        }

        public void setThursday(boolean thursday) {
            this.thursday = thursday;
        }

        public boolean getFriday() {
            return friday;
        }

        public void setFriday(boolean friday) {
            this.friday = friday;
        }

        public boolean getSaturday() {
            return saturday;
        }

        public void setSaturday(boolean saturday) {
            this.saturday = saturday;
        }

        public boolean getSunday() {
            return sunday;
        }

        public void setSunday(boolean sunday) {
            this.sunday = sunday;
        }

        /**
         * @param dayOfWeek a {@link Calendar#DAY_OF_WEEK} value.
         */
        private boolean isDay(int dayOfWeek) {
            // Calendar numbers SUNDAY as 1 through SATURDAY as 7. The default branch covers
            // SUNDAY, so any value outside those constants also reads the Sunday flag.
            switch (dayOfWeek) {
                case Calendar.MONDAY:
                    return monday;
                case Calendar.TUESDAY:
                    return tuesday;
                case Calendar.WEDNESDAY:
                    return wednesday;
                case Calendar.THURSDAY:
                    return thursday;
                case Calendar.FRIDAY:
                    return friday;
                case Calendar.SATURDAY:
                    return saturday;
                default:
                    return sunday;
            }
        }

        @NonNull
        @Override
        public Days clone() {
            try {
                // A shallow copy is complete here because every field is a primitive boolean.
                return (Days) super.clone();
            } catch (CloneNotSupportedException exception) {
                // Cannot happen, since Days implements Cloneable.
                throw new AssertionError(exception);
            }
        }

        /**
         * Key names mirror the field names, and read looks up exactly these.
         */
        private Document write() {
            final Document document = new Document();
            document.put("monday", monday);
            document.put("tuesday", tuesday);
            document.put("wednesday", wednesday);
            document.put("thursday", thursday);
            document.put("friday", friday);
            document.put("saturday", saturday);
            document.put("sunday", sunday);
            return document;
        }

        private static Days read(@NonNull Document document) {
            final Days days = new Days();
            // Missing keys read as false, so an empty document gives a Days that matches no day,
            // and isOnline then reports offline.
            days.monday = Boolean.TRUE.equals(document.get("monday"));
            days.tuesday = Boolean.TRUE.equals(document.get("tuesday"));
            days.wednesday = Boolean.TRUE.equals(document.get("wednesday"));
            days.thursday = Boolean.TRUE.equals(document.get("thursday"));
            days.friday = Boolean.TRUE.equals(document.get("friday"));
            days.saturday = Boolean.TRUE.equals(document.get("saturday"));
            days.sunday = Boolean.TRUE.equals(document.get("sunday"));
            return days;
        }
    }

    /**
     * A range of scheduled hours, each side as "hours:minutes", e.g. "08:00" to "17:30".
     */
    public static final class Hour implements Cloneable, Serializable {

        private static final String FROM_KEY = "from";
        private static final String TO_KEY = "to";

        private String from;
        private String to;

        public Hour(String from, String to) {
            this.from = from;
            this.to = to;
        }

        public String getFrom() {
            return from;
        }

        public String getTo() {
            return to;
        }

        /**
         * A range whose end is before its start runs past midnight.
         */
        private boolean contains(int minutes) {
            // For 22:00 to 06:00, from is 1320 and to is 360: 1400 (23:20) and 300 (05:00) are
            // inside, 720 (12:00) is not. The start is inclusive and the end exclusive, so equal
            // ends give an empty range.
            final int fromMinutes = toMinutes(from);
            final int toMinutes = toMinutes(to);
            return fromMinutes <= toMinutes
                    ? minutes >= fromMinutes && minutes < toMinutes
                    : minutes >= fromMinutes || minutes < toMinutes;
        }

        private static int toMinutes(String time) {
            final String[] parts = time.split(":");
            // Splits on the colon and trims each side: " 8 : 05" gives 8 * 60 + 5 = 485. A string
            // without a colon, or with non-numeric parts, throws.
            return Integer.parseInt(parts[0].trim()) * 60 + Integer.parseInt(parts[1].trim());
        }

        @NonNull
        @Override
        public Hour clone() {
            // Strings are immutable, so passing them to a new Hour makes a full copy.
            return new Hour(from, to);
        }

        @NonNull
        public static List<Hour> clone(@NonNull List<Hour> hours) {
            // Each element is cloned, so the returned list shares no Hour with the argument.
            final List<Hour> clones = new ArrayList<>(hours.size());
            for (Hour hour : hours) {
                clones.add(hour.clone());
            }
            return clones;
        }

        private Document write() {
            final Document document = new Document();
            document.put(FROM_KEY, from);
            document.put(TO_KEY, to);
            return document;
        }

        private static Hour read(@NonNull Document document) {
            return new Hour(document.get(FROM_KEY, String.class), document.get(TO_KEY, String.class));
        }
    }
}
