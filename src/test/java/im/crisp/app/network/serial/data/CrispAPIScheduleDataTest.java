/*
 * Checks when CrispAPIScheduleData reports online, building hour ranges around the current UTC
 * hour so the result holds at any time of day: a disabled schedule is online regardless, an
 * enabled one only on its days and within its hours shifted by offset. Each schedule is then
 * stored in an in-memory Nitrite repository and read back to confirm the stored copy agrees and is
 * not due for fetching.
 */
package im.crisp.app.network.serial.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.dizitart.no2.Nitrite;
import org.dizitart.no2.objects.ObjectRepository;
import org.dizitart.no2.objects.filters.ObjectFilters;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrispAPIScheduleDataTest {

    private static final String ALL_DAYS = "{\"monday\":true,\"tuesday\":true,\"wednesday\":true,\"thursday\":true,"
            + "\"friday\":true,\"saturday\":true,\"sunday\":true}";

    @Test
    public void onlineOnlyWithinTheScheduledDaysAndHoursOnceStored() {
        final Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        final int hour = now.get(Calendar.HOUR_OF_DAY);
        // Around now, and the same range twelve hours later, both read in UTC.
        final String around = hours(hour + 23, hour + 1);
        final String later = hours(hour + 11, hour + 13);

        // With enabled false the schedule counts as online even though its range excludes the
        // current hour.
        assertTrue(schedule("{\"enabled\":false,\"days\":" + ALL_DAYS + ",\"hours\":" + later + "}").isOnline());
        final CrispAPIScheduleData onNow = schedule("{\"enabled\":true,\"offset\":0,\"days\":" + ALL_DAYS + ",\"hours\":" + around + "}");
        assertTrue(onNow.isOnline());
        assertFalse(schedule("{\"enabled\":true,\"offset\":0,\"days\":" + ALL_DAYS + ",\"hours\":" + later + "}").isOnline());
        // Twelve hours east of UTC, the later range is now.
        assertTrue(schedule("{\"enabled\":true,\"offset\":-720,\"days\":" + ALL_DAYS + ",\"hours\":" + later + "}").isOnline());
        // The lower-case English day name, for example "friday", matches the JSON keys, so the
        // replace flips only today's flag.
        final String today = now.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.ENGLISH).toLowerCase(Locale.ROOT);
        final CrispAPIScheduleData offToday = schedule("{\"enabled\":true,\"offset\":0,\"days\":"
                + ALL_DAYS.replace("\"" + today + "\":true", "\"" + today + "\":false") + ",\"hours\":" + around + "}");
        assertFalse(offToday.isOnline());

        final Nitrite db = Nitrite.builder().openOrCreate();
        final ObjectRepository<CrispAPIScheduleData> repository = db.getRepository(CrispAPIScheduleData.class);
        // Both schedules end up under nitriteId 0, so the second replaces the first instead of
        // adding a row, which the size check confirms.
        for (CrispAPIScheduleData fetched : new CrispAPIScheduleData[] {onNow, offToday}) {
            // Stamped before storing so the stored copy reads as fetched.
            fetched.setTimestamp();
            repository.update(fetched, true);
            final CrispAPIScheduleData stored = repository.find(ObjectFilters.eq("nitriteId", 0)).firstOrDefault();
            assertEquals(fetched.isOnline(), stored.isOnline());
            assertFalse(stored.mustBeFetched());
        }
        assertEquals(1, repository.size());
        db.close();
    }

    private static CrispAPIScheduleData schedule(String json) {
        return new Gson().fromJson(json, CrispAPIScheduleData.class);
    }

    /**
     * Formats a one-range JSON array with zero-padded hours wrapped modulo 24; hours(25, 3) gives
     * 01:00 to 03:00.
     */
    private static String hours(int from, int to) {
        return String.format(Locale.ROOT, "[{\"from\":\"%02d:00\",\"to\":\"%02d:00\"}]", from % 24, to % 24);
    }
}
