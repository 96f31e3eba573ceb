package im.crisp.app.ui.adapter.message;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import im.crisp.app.R;
import im.crisp.app.network.serial.data.message.content.CrispAPIMessagePickerContent;
import im.crisp.app.utils.ViewUtils;
import im.crisp.common.utils.EnvironmentUtils;

import java.util.List;

/**
 * Lists picker choices; once any choice is selected, every row is locked and shows its final
 * state.
 */
public final class PickerChoicesAdapter extends RecyclerView.Adapter<PickerChoicesAdapter.ChoiceViewHolder> {
    /**
     * Holds a single picker choice.
     */
    protected static final class ChoiceViewHolder extends RecyclerView.ViewHolder {
        /**
         * Row's checkbox.
         */
        @NonNull
        private final AppCompatCheckBox view;

        /**
         * Builds a view holder from a generic picker choice.
         *
         * @param view View generated out of a picker choice layout.
         */
        private ChoiceViewHolder(@NonNull View view) {
            // The layout root is expected to hold a checkbox with id choice; findViewById is cast
            // to that type.
            super(view);

            this.view = itemView.findViewById(R.id.choice);
        }

        /**
         * Sets up the view with the choice content.
         *
         * @param choice   Choice data model.
         * @param isChosen Whether the user made a choice or not.
         */
        @SuppressLint("RestrictedApi")
        private void setChoice(@NonNull CrispAPIMessagePickerContent.Choice choice, boolean isChosen) {
            final Context context = this.view.getContext();
            // The checkbox drawable is built on each bind and only shown after a choice has been
            // made.
            final @Nullable Drawable selectedDrawable = VectorDrawableCompat.create(context.getResources(), R.drawable.conversation_message_content_picker_checkbox, null);

            // A row is checked only when a choice exists and this row is it; before that, all rows
            // stay unchecked.
            this.view.setChecked(isChosen && choice.isSelected());
            this.view.setCompoundDrawablesRelativeWithIntrinsicBounds(!isChosen ? null : selectedDrawable, null, null, null);
            // Disabling after a choice keeps the user from picking a second time.
            this.view.setEnabled(!isChosen);
            // Unanswered choices are centred; after answering, rows align to the reading start,
            // END in RTL so the drawable sits at the start.
            this.view.setGravity(!isChosen ? Gravity.CENTER_HORIZONTAL : EnvironmentUtils.isRtl(context) ? Gravity.END : Gravity.START);
            this.view.setText(choice.getLabel());
            ViewUtils.setTextAppearance(this.itemView.getContext(), this.view, isChosen && choice.isSelected() ? R.style.TextAppearance_Crisp_Body1_Picker_Selected : R.style.TextAppearance_Crisp_Body1_Picker);
        }
    }

    /**
     * Parent RecyclerView hosting this Adapter.
     */
    private @Nullable RecyclerView recyclerView;

    /**
     * Shared list of available choices.
     */
    @NonNull
    private List<CrispAPIMessagePickerContent.Choice> choices;

    /**
     * Whether user made a choice or not.
     */
    private boolean isChosen;

    /**
     * Builds a picker adapter.
     *
     * @param choices Shared list of available choices.
     */
    PickerChoicesAdapter(@NonNull List<CrispAPIMessagePickerContent.Choice> choices) {
        this.choices = choices;
        // Derived once here and again on update, so bound rows never recompute it per position.
        this.isChosen = isChosen(this.choices);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView view) {
        this.recyclerView = view;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView view) {
        this.recyclerView = null;
    }

    @NonNull
    @Override
    public ChoiceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_picker, parent, false);
        // Rows consume their own long press, so it is forwarded to the parent list to reach the
        // message's long-click listener; with no attached list the event is left unhandled.
        view.setOnLongClickListener(v -> {
            if (this.recyclerView == null) {
                return false;
            }

            this.recyclerView.performLongClick();
            return true;
        });
        return new ChoiceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PickerChoicesAdapter.ChoiceViewHolder holder, int position) {
        holder.setChoice(this.choices.get(position), this.isChosen);
    }

    @Override
    public int getItemCount() {
        return this.choices.size();
    }

    /**
     * Updates the whole list of choices with a new data set.
     *
     * @param choices Whole new list of choices.
     */
    @UiThread
    public void onChoicesUpdate(@NonNull List<CrispAPIMessagePickerContent.Choice> choices) {
        this.choices = choices;
        this.isChosen = isChosen(this.choices);
        // A full refresh is needed because a change to isChosen alters the look of every row, not
        // only the selected one.
        notifyDataSetChanged();
    }

    /**
     * Checks whether the user picked a choice out of the shared data set.
     *
     * @param choices List of available choices.
     *
     * @return Whether user selected a choice or not.
     */
    private static boolean isChosen(@NonNull List<CrispAPIMessagePickerContent.Choice> choices) {
        for (CrispAPIMessagePickerContent.Choice choice : choices) {
            // True as soon as any choice is selected; an empty list yields false.
            if (choice.isSelected()) return true;
        }

        return false;
    }
}
