/*
 * Lists a schedule's time ranges as rows, each showing its start and end times in bold primary
 * blue with a delete button. The adapter keeps its own copy of the ranges: setHours replaces it
 * and redraws everything, while addHour and deleteHour change one row and notify only that
 * position. A click on a row's button passes its range to the delete listener, which is held
 * weakly and looked up again on every bind. All view holders share static separator text, layout
 * direction and span objects, set up from the context of the first holder created.
 */
package im.crisp.app.ui.adapter.settings.availability;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textview.MaterialTextView;

import im.crisp.app.R;
import im.crisp.app.network.serial.data.CrispAPIScheduleData;
import im.crisp.app.utils.ColorUtils;
import im.crisp.common.utils.EnvironmentUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class HoursScheduleSettingsAdapter
        extends RecyclerView.Adapter<HoursScheduleSettingsAdapter.HourViewHolder> {
    /**
     * Adapter-owned list; callers change it only through setHours, addHour and deleteHour.
     */
    private ArrayList<CrispAPIScheduleData.Hour> hours;
    /**
     * Held weakly, so the adapter does not keep the listener alive; once it is cleared, rows bound
     * afterwards get no click handler.
     */
    private final WeakReference<OnItemDeleteListener> listener;

    public HoursScheduleSettingsAdapter(
            @NonNull final OnItemDeleteListener onItemCheckedListener
    ) {
        // Starts empty, so getItemCount is 0 until ranges are set or added.
        hours = new ArrayList<>(0);
        listener = new WeakReference<>(onItemCheckedListener);
    }

    @NonNull
    @Override
    public HourViewHolder onCreateViewHolder(
            @NonNull
            final ViewGroup viewGroup,
            final int viewType
    ) {
        final LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        final View view = layoutInflater.inflate(R.layout.row_availability_hour,
                viewGroup, false);

        return new HourViewHolder(view);
    }

    @Override
    public void onBindViewHolder(
            @NonNull
            final HourViewHolder hourViewHolder,
            final int i) {
        // The listener is read at bind time, so its current state applies to each row as it is
        // bound.
        hourViewHolder.update(hours.get(i), listener.get());
    }

    @Override
    public int getItemCount() {
        return hours.size();
    }

    public void setHours(@NonNull final List<CrispAPIScheduleData.Hour> hours) {
        // Copying keeps later changes to the caller's list out of the rows; with no diffing, the
        // whole list is redrawn.
        this.hours = new ArrayList<>(hours);
        notifyDataSetChanged();
    }

    /**
     * Appends the range as the last row.
     */
    public void addHour(
            @NonNull final CrispAPIScheduleData.Hour hour
    ) {
        hours.add(hour);
        notifyItemInserted(hours.size() - 1);
    }

    /**
     * Removes the row of this very range, as given to the delete listener; a range not listed
     * changes nothing.
     */
    public void deleteHour(
            @NonNull final CrispAPIScheduleData.Hour hour
    ) {
        // indexOf uses equals and returns the first match, so of two equal ranges the earlier row
        // goes; it returns -1 when nothing matches.
        final int position = hours.indexOf(hour);
        if (position >= 0) {
            hours.remove(position);
            // Notified at the same index just removed, so the rows below shift up by one.
            notifyItemRemoved(position);
        }
    }

    static final class HourViewHolder extends RecyclerView.ViewHolder {
        private MaterialTextView textView;
        private AppCompatImageButton button;
        /**
         * The static fields are shared by every holder; SEPARATOR stays null until the first
         * holder is built.
         */
        private static String SEPARATOR = null;
        private static int SEPARATOR_LENGTH;
        /**
         * From and to use separate span objects because setting one span object twice on the same
         * Spannable moves it rather than adding a second copy.
         */
        private static final StyleSpan SPAN_BOLD_FROM = new StyleSpan(Typeface.BOLD);
        private static final StyleSpan SPAN_BOLD_TO = new StyleSpan(Typeface.BOLD);
        private static Boolean IS_RTL = null;
        private static ForegroundColorSpan SPAN_COLOR_FROM = null;
        private static ForegroundColorSpan SPAN_COLOR_TO = null;

        private HourViewHolder(
                @NonNull final View itemView
        ) {
            super(itemView);
            // The shared values are set up only while any of them is null, that is, with the first
            // holder created, and are reused by all later ones.
            if (HourViewHolder.SEPARATOR == null ||
                    IS_RTL == null ||
                    SPAN_COLOR_FROM == null ||
                    SPAN_COLOR_TO == null
            ) {
                final Context context = itemView.getContext();
                final Resources resources = context.getResources();

                SEPARATOR = resources.getString(R.string.availability_item_hours_item_separator);
                // Cached length, used to find where the second time starts in the built text.
                SEPARATOR_LENGTH = SEPARATOR.length();
                IS_RTL = EnvironmentUtils.isRtl(context);

                final int color = ColorUtils.getColor(resources, R.color.primary_blue_1);

                SPAN_COLOR_FROM = new ForegroundColorSpan(color);
                SPAN_COLOR_TO = new ForegroundColorSpan(color);
            }

            this.textView = itemView.findViewById(R.id.text);
            this.button = itemView.findViewById(R.id.button);
        }

        private void update(
                @NonNull final CrispAPIScheduleData.Hour hour,
                @Nullable final OnItemDeleteListener listener
        ) {
            final String from = hour.getFrom();
            final String to = hour.getTo();
            // With a three-character separator, from "09:00" and to "17:00" give 13 characters:
            // the first span covers 0 to 5 and the second 8 to 13.
            final String builtText =
                    IS_RTL ? to + SEPARATOR + from : from + SEPARATOR + to;
            final int fromLength = from.length();
            final int toStart = fromLength + SEPARATOR_LENGTH;
            final int end = builtText.length();
            final Spannable spannable = new SpannableString(builtText);

            // A new SpannableString is built per bind, so the shared span objects attach to a
            // fresh text each time instead of piling up on one.
            spannable.setSpan(SPAN_BOLD_FROM, 0, fromLength, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spannable.setSpan(SPAN_COLOR_FROM, 0, fromLength, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spannable.setSpan(SPAN_BOLD_TO, toStart, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spannable.setSpan(SPAN_COLOR_TO, toStart, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            textView.setText(spannable);
            // Passing null when the listener is gone removes any click handler left on a recycled
            // row.
            button.setOnClickListener(listener == null ? null : v -> listener.onItemDelete(hour));
        }
    }

    /**
     * Receives the exact range object bound to the clicked row, which can be handed straight to
     * deleteHour.
     */
    public interface OnItemDeleteListener {
        void onItemDelete(@NonNull final CrispAPIScheduleData.Hour item);
    }
}
