package im.crisp.client.internal.ui.adapter.messages;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;

import im.crisp.client.R;
import im.crisp.client.internal.data.content.PickerContent;
import im.crisp.client.internal.ui.views.EmojiDrawable;
import im.crisp.client.internal.utils.ColorUtils;
import im.crisp.client.internal.utils.Theme;

/**
 * ViewHolder for a picker choice in the chat UI.
 * <p>
 * This ViewHolder represents a checkbox-style button within a picker message.
 */
final class PickerCheckboxViewHolder extends RecyclerView.ViewHolder {
    /**
     * Listener interface for handling choice selection events.
     */
    interface PickerCheckboxListener {
        void onChoiceSelected(Context context, PickerContent.Choice choice);
    }

    /**
     * The checkbox-style button representing this choice.
     */
    private final MaterialButton checkbox;

    /**
     * The listener to be notified when a choice is selected.
     */
    private final PickerCheckboxListener listener;

    /**
     * Alpha applied to the icon when the button is disabled.
     */
    private int disabledAlphaInt;

    /**
     * Constructs a new ViewHolder for a picker choice.
     */
    PickerCheckboxViewHolder(@NonNull View itemView, PickerCheckboxListener listener) {
        super(itemView);
        // The row layout root must itself be a MaterialButton, or this cast fails.
        this.checkbox = (MaterialButton) itemView;
        this.listener = listener;
        updateTheme(itemView.getContext());
    }

    /**
     * Updates the visual theme of the picker choice.
     * Dynamically applies tint colors for state transitions.
     *
     * @param context The context used to resolve theme colors.
     */
    private void updateTheme(Context context) {
        // Each array holds one color per entry in states below, in the same order.
        int[] textCL = new int[3];
        int[] strokeCL = new int[3];
        Theme.Color themeColor = Theme.Color.getThemeColor();
        int inkColor = themeColor.getRegular(context);
        // Only the enabled, non-checkable state fills the button; the other two states stay
        // outlined.
        int[] buttonCL = { Color.TRANSPARENT, inkColor, Color.TRANSPARENT };
        int reverseColor = themeColor.getReverse(context);
        TypedValue outValue = new TypedValue();
        context.getResources().getValue(
                R.dimen.crisp_sdk_chat_messages_picker_button_disabled_alpha,
                outValue,
                true
        );
        float disabledAlpha = outValue.getFloat();
        // Kept as a 0-255 int because the icon drawable takes integer alpha in setChoice.
        disabledAlphaInt = ColorUtils.alpha(disabledAlpha);
        int disabledColor = ColorUtils.addAlpha(inkColor, disabledAlpha);
        // ColorStateList picks the first matching entry, so the more specific set must come first
        // and the empty set catches disabled buttons.
        int[][] states = new int[][]{
                new int[]{ android.R.attr.state_enabled, android.R.attr.state_checkable },
                new int[]{ android.R.attr.state_enabled },
                new int[]{}
        };
        strokeCL[0] = inkColor;
        strokeCL[1] = inkColor;
        strokeCL[2] = disabledColor;
        itemView.setBackgroundTintList(new ColorStateList(states, buttonCL));
        textCL[0] = inkColor;
        // Text is reversed on the filled background so it stays readable.
        textCL[1] = reverseColor;
        textCL[2] = disabledColor;
        ((MaterialButton) itemView).setStrokeColor(new ColorStateList(states, strokeCL));
        ((MaterialButton) itemView).setTextColor(new ColorStateList(states, textCL));
    }

    /**
     * Binds a {@link PickerContent.Choice} to the ViewHolder.
     *
     * @param choice   The choice to bind.
     * @param selected Whether this choice is already selected.
     */
    void setChoice(PickerContent.Choice choice, boolean selected) {
        // Holders are recycled; old listeners would otherwise fire for a previous choice when
        // setChecked runs below.
        checkbox.clearOnCheckedChangeListeners();
        checkbox.setText(choice.getLabel());
        String iconUrl = choice.getIcon();
        EmojiDrawable icon = null;
        if (iconUrl != null) {
            icon = new EmojiDrawable(iconUrl, checkbox, false);
        }
        checkbox.setIcon(icon);
        if (!selected) {
            checkbox.setCheckable(true);
            // Reset before adding the listener so resetting the recycled state triggers no
            // selection.
            checkbox.setChecked(false);
            checkbox.addOnCheckedChangeListener((button, isChecked) -> {
                // Unchecking is ignored; only becoming checked counts as a selection.
                if (isChecked) {
                    listener.onChoiceSelected(checkbox.getContext(), choice);
                }
            });
            checkbox.setEnabled(true);
        } else {
            if (choice.isSelected()) {
                // The chosen row is made non-checkable but stays clickable so its action can be
                // rerun.
                checkbox.setCheckable(false);
                checkbox.setOnClickListener((v) -> listener.onChoiceSelected(checkbox.getContext(), choice));
                checkbox.setEnabled(true);
            } else {
                checkbox.setCheckable(true);
                checkbox.setChecked(false);
                // Clears a click listener left over from a recycled chosen row.
                checkbox.setOnClickListener(null);
                checkbox.setEnabled(false);
            }
        }
        if (icon != null) {
            // Icons are not tinted by the state list, so their dim level is set by hand to match
            // enabled state.
            icon.setAlpha(checkbox.isEnabled() ? 255 : disabledAlphaInt);
        }
    }
}
