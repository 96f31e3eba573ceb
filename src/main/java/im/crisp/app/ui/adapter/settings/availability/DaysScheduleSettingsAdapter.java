/*
 * Shows the seven weekdays of a schedule as checkbox rows, built from the per-day flags of a
 * schedule's Days data. setDays stores the given Days and submits a freshly built list of Day
 * items, Monday first, to the inherited list handling. Each Day takes its label from a string
 * resource named by a prefix plus its day id, and its checked value can be changed in place.
 * DayDiff matches rows by day id and compares label and checked value, reporting what differs as a
 * small bit payload.
 */
package im.crisp.app.ui.adapter.settings.availability;

import android.content.Context;
import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import im.crisp.app.R;
import im.crisp.app.network.serial.data.CrispAPIScheduleData;
import im.crisp.app.ui.adapter.CheckableAdapter;
import im.crisp.app.utils.StringUtils;

import java.util.Objects;

import java.util.ArrayList;
import java.util.List;

public final class DaysScheduleSettingsAdapter
        extends CheckableAdapter<DaysScheduleSettingsAdapter.Day, DaysScheduleSettingsAdapter.DayViewHolder> {
    /**
     * Last schedule given to setDays; null until setDays is first called.
     */
    private CrispAPIScheduleData.Days days;

    public DaysScheduleSettingsAdapter(
            @NonNull final OnItemCheckedListener<Day> onItemCheckedListener
    ) {
        // The base adapter gets DayDiff, so submitted lists are compared by day id rather than
        // replaced row by row, along with the listener passed in here.
        super(new Day.DayDiff(), onItemCheckedListener);
    }

    @Override
    @LayoutRes
    protected int getLayoutResId() {
        return R.layout.row_checkbox;
    }

    @Override
    protected DayViewHolder newViewHolderInstance(@NonNull final View view) {
        return new DayViewHolder(view);
    }

    public void setDays(
            @NonNull final Context context,
            @NonNull final CrispAPIScheduleData.Days days
    ) {
        // The reference is stored before the rows are rebuilt; each call creates new Day objects,
        // so checked values flipped on the old items are not carried over.
        this.days = days;
        submitList(Day.fromDays(context, days));
    }

    public static final class Day implements CheckboxInterface {
        private final String dayId;
        private final String label;
        private boolean value;

        private Day(
                final Context context,
                final String id,
                final boolean value
        ) {
            this.dayId = id;
            // The resource name is the prefix plus the id, so id "monday" looks up
            // "availability_item_days_monday".
            this.label =
                    StringUtils.stringResFromName(context, LABEL_RES_PREFIX + id);
            this.value = value;
        }

        @NonNull
        private static List<Day> fromDays(
                final Context context,
                final CrispAPIScheduleData.Days days
        ) {
            // The order is fixed by the lines below, always Monday to Sunday, and the capacity
            // matches the seven entries added.
            final List<Day> daySettings = new ArrayList<>(7);

            daySettings.add(new Day(context, "monday", days.getMonday()));
            daySettings.add(new Day(context, "tuesday", days.getTuesday()));
            daySettings.add(new Day(context, "wednesday", days.getWednesday()));
            daySettings.add(new Day(context, "thursday", days.getThursday()));
            daySettings.add(new Day(context, "friday", days.getFriday()));
            daySettings.add(new Day(context, "saturday", days.getSaturday()));
            daySettings.add(new Day(context, "sunday", days.getSunday()));

            return daySettings;
        }

        @NonNull
        @Override
        public String getText() {
            return label;
        }

        @Override
        public boolean isChecked() {
            return value;
        }

        @Override
        public void setChecked(boolean checked) {
            this.value = checked;
        }

        public String getId() {
            return dayId;
        }

        private static final class DayDiff extends CheckableDiff<Day> {
            @Override
            public boolean areItemsTheSame(@NonNull Day oldItem, @NonNull Day newItem) {
                // Identity rests only on the day id, so a new list with the same days updates
                // existing rows instead of inserting and removing them.
                return Objects.equals(oldItem.dayId, newItem.dayId);
            }

            @Override
            public boolean areContentsTheSame(@NonNull Day oldItem, @NonNull Day newItem) {
                return Objects.equals(oldItem.label, newItem.label) &&
                        Objects.equals(oldItem.value, newItem.value);
            }

            @Nullable
            @Override
            public Object getChangePayload(@NonNull Day oldItem, @NonNull Day newItem) {
                // Bit 1 marks a label change and bit 2 a checked change; a row whose label and
                // value both changed gets 3.
                int change = 0;

                if (!Objects.equals(oldItem.label, newItem.label))
                    change += 1;

                if (!Objects.equals(oldItem.value, newItem.value))
                    change += 2;

                return change;
            }
        }

        /**
         * Prefix joined with a day id to form the label's string resource name.
         */
        private static final String LABEL_RES_PREFIX = "availability_item_days_";
    }

    static final class DayViewHolder extends CheckableViewHolder<Day> {
        private DayViewHolder(@NonNull final View itemView) {
            super(itemView);
        }
    }
}
