/*
 * Accumulates a partial schedule change: each field stays null until touched, and the IsSet
 * methods tell which parts were changed. Days and hours are copied on first write. The first
 * updateDays, addHour or removeHour call copies the current schedule it is given, and later calls
 * edit that copy and ignore the schedule argument. Edits therefore build up across calls until the
 * body is used.
 */
package im.crisp.app.network.serial.body;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import im.crisp.app.network.serial.data.CrispAPIScheduleData;
import im.crisp.app.ui.adapter.settings.availability.DaysScheduleSettingsAdapter;

import java.util.Objects;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public final class CrispAPIScheduleUpdateBody extends CrispAPIBody {

    /**
     * Boxed so that null means unchanged. The setters take primitives, so once set, a field cannot
     * go back to null.
     */
    private Boolean enabled;
    private Boolean presence;
    private Boolean stealth;
    private Integer offset;
    private CrispAPIScheduleData.Days days;
    private List<CrispAPIScheduleData.Hour> hours;

    public boolean enabledIsSet() {
        return enabled != null;
    }

    public boolean presenceIsSet() {
        return presence != null;
    }

    public boolean stealthIsSet() {
        return stealth != null;
    }

    public boolean offsetIsSet() {
        return offset != null;
    }

    public boolean daysAreSet() {
        return days != null;
    }

    public boolean hoursAreSet() {
        return hours != null;
    }

    @Nullable
    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Nullable
    public Boolean getPresence() {
        return presence;
    }

    public void setPresence(boolean presence) {
        this.presence = presence;
    }

    @Nullable
    public Boolean getStealth() {
        return stealth;
    }

    public void setStealth(boolean stealth) {
        this.stealth = stealth;
    }

    @Nullable
    public Integer getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    @Nullable
    public CrispAPIScheduleData.Days getDays() {
        return days;
    }

    /**
     * Example: if the current schedule has monday true, a Day with id monday unchecked first
     * clones schedule into days, then sets monday false. An id outside the seven day names still
     * triggers the clone but changes nothing.
     */
    public void updateDays(@NonNull CrispAPIScheduleData.Days schedule, @NonNull DaysScheduleSettingsAdapter.Day day) {
        if (this.days == null) {
            this.days = schedule.clone();
        }

        boolean value = day.isChecked();
        switch (day.getId()) {
            case "sunday":
                this.days.setSunday(value);
                break;
            case "monday":
                this.days.setMonday(value);
                break;
            case "tuesday":
                this.days.setTuesday(value);
                break;
            case "wednesday":
                this.days.setWednesday(value);
                break;
            case "thursday":
                this.days.setThursday(value);
                break;
            case "friday":
                this.days.setFriday(value);
                break;
            case "saturday":
                this.days.setSaturday(value);
                break;
        }
    }

    @Nullable
    public List<CrispAPIScheduleData.Hour> getHours() {
        return hours;
    }

    /**
     * The hour is appended as passed, with no duplicate check, after the first call has cloned
     * schedule into hours.
     */
    public void addHour(@NonNull List<CrispAPIScheduleData.Hour> schedule, @NonNull CrispAPIScheduleData.Hour hour) {
        if (this.hours == null) {
            this.hours = CrispAPIScheduleData.Hour.clone(schedule);
        }

        this.hours.add(hour);
    }

    /**
     * Hours match when both from and to are equal under Objects.equals, which also treats two
     * nulls as equal.
     */
    public void removeHour(@NonNull List<CrispAPIScheduleData.Hour> schedule, @NonNull CrispAPIScheduleData.Hour hour) {
        // On the first call the list is rebuilt from schedule, cloning each hour and dropping
        // every match. Example: [9-12, 14-18, 9-12] minus 9-12 gives [14-18].
        if (this.hours == null) {
            this.hours = new ArrayList<>(schedule.size());

            for (CrispAPIScheduleData.Hour scheduleHour :
                    schedule) {

                if (!(Objects.equals(scheduleHour.getFrom(), hour.getFrom())
                    && Objects.equals(scheduleHour.getTo(), hour.getTo()))) {
                    this.hours.add(scheduleHour.clone());
                }
            }
        } else {
            // Later calls edit the stored list in place and stop after the first match, so [9-12,
            // 9-12] minus 9-12 leaves [9-12]. If nothing matches, the list is unchanged.
            ListIterator<CrispAPIScheduleData.Hour> iterator = this.hours.listIterator();

            boolean removed = false;
            while (!removed && iterator.hasNext()) {
                CrispAPIScheduleData.Hour scheduleHour = iterator.next();

                if (Objects.equals(scheduleHour.getFrom(), hour.getFrom())
                    && Objects.equals(scheduleHour.getTo(), hour.getTo())) {
                    iterator.remove();
                    removed = true;
                }
            }
        }
    }
}
