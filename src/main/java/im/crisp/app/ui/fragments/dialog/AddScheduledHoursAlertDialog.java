/*
 * Shows a dialog for picking one time range, a "from" and a "to" time, each built from an hour and
 * a minute chosen in dropdowns, and hands the result to a listener. Tapping a from or to row shows
 * that row's picker and hides the other one. Each dropdown choice is stored in a field, redraws
 * that row's label once both its parts are set, and re-checks whether the confirm button may be
 * enabled. Confirming joins each pair with a colon into a schedule hour. Dismissing the dialog
 * drops the listener.
 */
package im.crisp.app.ui.fragments.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textview.MaterialTextView;

import im.crisp.app.R;
import im.crisp.app.network.serial.data.CrispAPIScheduleData;
import im.crisp.app.utils.ColorUtils;

import java.util.Objects;

public final class AddScheduledHoursAlertDialog {
    /**
     * Set in the constructor and cleared when the dialog is dismissed.
     */
    @Nullable
    private OnScheduledHoursAddedListener listener;
    @NonNull
    private final AlertDialog alertDialog;
    @NonNull
    private final LinearLayoutCompat fromButton;
    @NonNull
    private final MaterialTextView fromText;
    @NonNull
    private final LinearLayoutCompat fromPicker;
    @NonNull
    private final MaterialAutoCompleteTextView fromHoursInput;
    @NonNull
    private final MaterialAutoCompleteTextView fromMinutesInput;
    @NonNull
    private final LinearLayoutCompat toButton;
    @NonNull
    private final MaterialTextView toText;
    @NonNull
    private final LinearLayoutCompat toPicker;
    @NonNull
    private final MaterialAutoCompleteTextView toHoursInput;
    @NonNull
    private final MaterialAutoCompleteTextView toMinutesInput;
    /**
     * The four time parts stay null until the user picks them in a dropdown, and both validate and
     * the row labels wait for them.
     */
    @Nullable
    private String fromHour;
    @Nullable
    private String fromMinutes;
    @Nullable
    private String toHour;
    @Nullable
    private String toMinutes;
    /**
     * Null until show() runs, because AlertDialog buttons only exist once the dialog is shown.
     */
    @Nullable
    private Button confirmButton;
    /**
     * Static and built lazily by the first instance from that context's resources, then shared by
     * every later label.
     */
    private static ForegroundColorSpan SPAN_TEXT_COLOR;
    private static final String SEPARATOR = ":";

    public AddScheduledHoursAlertDialog(@NonNull Context context,
                                        @NonNull OnScheduledHoursAddedListener listener) {
        this.listener = listener;
        Resources resources = context.getResources();
        if (SPAN_TEXT_COLOR == null) {
            @ColorInt int colorPrimary =
                    ColorUtils.getColor(resources, R.color.primary_blue_1);
            SPAN_TEXT_COLOR = new ForegroundColorSpan(colorPrimary);
        }
        final String[] hoursValues =
                resources.getStringArray(R.array.availability_item_hours_values);
        final String[] minutesValues =
                resources.getStringArray(R.array.availability_item_minutes_values);
        @SuppressLint("InflateParams")
        View dialogView = LayoutInflater.from(context)
                .inflate(R.layout.dialog_availability_timepicker, null, false);
        fromButton = dialogView.findViewById(R.id.from_button);
        fromText = dialogView.findViewById(R.id.from_text);
        fromPicker = dialogView.findViewById(R.id.from_picker);
        // Both pickers use the same child ids, so each input is looked up inside its own picker
        // container rather than in the whole dialog view.
        fromHoursInput = fromPicker.findViewById(R.id.hours_input);
        fromHoursInput.setSimpleItems(hoursValues);
        fromMinutesInput = fromPicker.findViewById(R.id.minutes_input);
        fromMinutesInput.setSimpleItems(minutesValues);
        toButton = dialogView.findViewById(R.id.to_button);
        toText = dialogView.findViewById(R.id.to_text);
        toPicker = dialogView.findViewById(R.id.to_picker);
        toHoursInput = toPicker.findViewById(R.id.hours_input);
        toHoursInput.setSimpleItems(hoursValues);
        toMinutesInput = toPicker.findViewById(R.id.minutes_input);
        toMinutesInput.setSimpleItems(minutesValues);
        // The positive click calls confirm() while the listener is still set; the dismiss callback
        // then clears it.
        alertDialog = new MaterialAlertDialogBuilder(context)
                .setTitle(R.string.availability_dialog_title)
                .setView(dialogView)
                .setNegativeButton(R.string.availability_dialog_cancel, null)
                .setPositiveButton(R.string.availability_dialog_confirm,
                                   (dialog, which) -> confirm())
                .setOnDismissListener(dialog -> clearListener())
                .create();
        bindUIListeners();
    }

    /**
     * Shows the dialog, then fetches the confirm button and disables it until validate() finds a
     * usable range.
     */
    @NonNull
    public AlertDialog show() {
        alertDialog.show();
        confirmButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        confirmButton.setEnabled(false);
        return alertDialog;
    }

    private void clearListener() {
        //noinspection AssignmentToNull
        listener = null;
    }

    /**
     * Joins hours and minutes with the separator and styles the whole text bold in the shared
     * primary color; for example "09" and "30" give a bold, colored "09:30".
     */
    @NonNull
    private static SpannableString getTimeString(@NonNull CharSequence hours,
                                                 @NonNull CharSequence minutes) {
        SpannableString timeString = new SpannableString(hours + SEPARATOR + minutes);
        final int length = timeString.length();
        timeString.setSpan(new StyleSpan(Typeface.BOLD), 0, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        timeString.setSpan(SPAN_TEXT_COLOR, 0, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return timeString;
    }

    /**
     * Only one picker is visible at a time; opening one hides the other.
     */
    private void showFromPicker() {
        toPicker.setVisibility(View.GONE);
        fromPicker.setVisibility(View.VISIBLE);
    }

    private void showToPicker() {
        fromPicker.setVisibility(View.GONE);
        toPicker.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing until both from parts are chosen, so picking only an hour leaves the label and
     * the button state as they were.
     */
    private void updateFromText() {
        if (fromHour != null && fromMinutes != null) {
            fromText.setText(getTimeString(fromHour, fromMinutes));
            validate();
        }
    }

    private void updateToText() {
        if (toHour != null && toMinutes != null) {
            toText.setText(getTimeString(toHour, toMinutes));
            validate();
        }
    }

    private void bindUIListeners() {
        fromButton.setOnClickListener(v ->
                showFromPicker());
        toButton.setOnClickListener(v ->
                showToPicker());
        // The chosen value is read back from the dropdown's adapter by position, so it is one of
        // the strings from the resource arrays.
        fromHoursInput.setOnItemClickListener((parent, view, position, id) -> {
            fromHour = (String) fromHoursInput.getAdapter().getItem(position);
            updateFromText();
        });
        fromMinutesInput.setOnItemClickListener((parent, view, position, id) -> {
            fromMinutes = (String) fromMinutesInput.getAdapter()
                    .getItem(position);
            updateFromText();
        });
        toHoursInput.setOnItemClickListener((parent, view, position, id) -> {
            toHour = (String) toHoursInput.getAdapter().getItem(position);
            updateToText();
        });
        toMinutesInput.setOnItemClickListener((parent, view, position, id) -> {
            toMinutes = (String) toMinutesInput.getAdapter().getItem(position);
            updateToText();
        });
    }

    /**
     * Enables confirm only when all four parts are set and the two times differ. For example,
     * 09:00 to 09:00 keeps it disabled, while 09:00 to 17:30 enables it. The only check between
     * the times is equality.
     */
    private void validate() {
        if (fromHour != null && fromMinutes != null && toHour != null && toMinutes != null &&
                !(Objects.equals(fromHour, toHour) && Objects.equals(fromMinutes, toMinutes))) {
            confirmButton.setEnabled(true);
        } else {
            confirmButton.setEnabled(false);
        }
    }

    /**
     * Builds the hour from two "hours:minutes" strings, for example from "09:30" to "17:00", and
     * passes it to the listener.
     */
    private void confirm() {
        CrispAPIScheduleData.Hour hour = new CrispAPIScheduleData.Hour(
                fromHour + SEPARATOR + fromMinutes, toHour + SEPARATOR + toMinutes);
        listener.onScheduledHoursAdded(hour);
    }

    public interface OnScheduledHoursAddedListener {
        void onScheduledHoursAdded(@NonNull CrispAPIScheduleData.Hour hour);
    }
}
