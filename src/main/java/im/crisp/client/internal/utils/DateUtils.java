/*
 * Formats dates and durations for the chat: full and medium locale date strings for headers,
 * calendar-day comparisons, and short relative labels from string and plural resources. dayEquals
 * and isToday turn each date into a Calendar in the default time zone and clear the time-of-day
 * fields, so only the local date takes part in the comparison. formattedDuration and
 * formattedDateFromNow share the same cutoffs. Up to 15 seconds gives now, then come seconds,
 * minutes and hours, and 24 hours or more gives a days label or the date itself.
 */
package im.crisp.client.internal.utils;

import android.content.Context;
import android.content.res.Resources;

import androidx.annotation.NonNull;

import im.crisp.client.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class DateUtils {

    @NonNull
    public static String toMessagesHeaderString(@NonNull Date date) {
        return SimpleDateFormat.getDateInstance(SimpleDateFormat.FULL).format(date);
    }

    @NonNull
    private static String toHeaderString(@NonNull Date date) {
        return SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM).format(date);
    }

    public static boolean dayEquals(@NonNull Date date1, @NonNull Date date2) {
        return toDay(toCalendar(date1)).equals(toDay(toCalendar(date2)));
    }

    public static boolean isToday(@NonNull Date date) {
        // The current time is reduced to a day the same way, so any moment on today's local date
        // matches.
        return toDay(toCalendar(date)).equals(toDay(Calendar.getInstance()));
    }

    private static Calendar toCalendar(Date date){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    private static Calendar toDay(@NonNull Calendar calendar) {
        // Clearing these fields leaves them unset, so the calendar recomputes to midnight of its
        // date.
        calendar.clear(Calendar.AM_PM);
        calendar.clear(Calendar.HOUR);
        calendar.clear(Calendar.HOUR_OF_DAY);
        calendar.clear(Calendar.MINUTE);
        calendar.clear(Calendar.SECOND);
        calendar.clear(Calendar.MILLISECOND);
        return calendar;
    }

    @NonNull
    public static String formattedDuration(@NonNull Context context, long durationMS)
    {
        final Resources resources = context.getResources();

        // Integer division truncates at each step; e.g. 5,400,000 ms gives 5400 seconds, 90
        // minutes and 1 hour, so the hour plural is used with 1.
        final int seconds = (int)Math.floor(durationMS / 1000L);
        final int minutes = (int)Math.floor(seconds / 60);
        final int hours = (int)Math.floor(minutes / 60);

        // A negative duration gives negative counts at every step and falls through to the now
        // string.
        if (hours >= 24) {
            return resources.getString(R.string.crisp_sdk_duration_days);
        } else if (hours > 0) {
            return resources.getQuantityString(R.plurals.crisp_sdk_duration_hour, hours, hours);
        } else if (minutes > 0) {
            return resources.getQuantityString(R.plurals.crisp_sdk_duration_minute, minutes, minutes);
        } else if (seconds > 15) {
            return resources.getString(R.string.crisp_sdk_duration_second);
        } else {
            return resources.getString(R.string.crisp_sdk_duration_now);
        }
    }

    @NonNull
    public static String formattedDateFromNow(@NonNull Context context, @NonNull Date date) {
        // Time elapsed since date; a date in the future gives a negative value and therefore the
        // now string.
        long durationMS = new Date().getTime() - date.getTime();

        final Resources resources = context.getResources();

        final int seconds = (int)Math.floor(durationMS / 1000L);
        final int minutes = (int)Math.floor(seconds / 60);
        final int hours = (int)Math.floor(minutes / 60);

        if (hours >= 24) {
            // Past a day, the relative label gives way to the medium date format.
            return toHeaderString(date);
        } else if (hours > 0) {
            return resources.getQuantityString(R.plurals.crisp_sdk_date_hour, hours, hours);
        } else if (minutes > 0) {
            return resources.getQuantityString(R.plurals.crisp_sdk_date_minute, minutes, minutes);
        } else if (seconds > 15) {
            return resources.getString(R.string.crisp_sdk_date_second);
        } else {
            return resources.getString(R.string.crisp_sdk_date_now);
        }
    }

}
