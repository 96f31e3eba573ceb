/*
 * Shows a list of checkable items, each row's root view being a CheckBox or RadioButton, and
 * writes the user's choice back into the item. Items arrive through ListAdapter's diffing. When a
 * diff payload carries UPDATE_LABEL or UPDATE_SELECTED alone, only the text or only the checked
 * state is rebound; any other payload gets a full update of both. Subclasses supply the row layout
 * and the holder, and a weakly held listener is handed to each holder at bind time and told after
 * every user-driven change.
 */
package im.crisp.app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class CheckableAdapter<T extends CheckableAdapter.CheckboxInterface, VH extends CheckableAdapter.CheckableViewHolder<T>> extends ListAdapter<T, VH> {
    @NonNull
    private final WeakReference<OnItemCheckedListener<T>> listener;

    protected CheckableAdapter(@NonNull DiffUtil.ItemCallback<T> diffCallback, @Nullable OnItemCheckedListener<T> listener) {
        super(diffCallback);
        this.listener = new WeakReference<>(listener);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position, @NonNull List<Object> payloads) {
        if (!payloads.isEmpty()) {
            // Only the first payload is read, and it must be an Integer made of CheckableDiff
            // flags, or the cast fails.
            final int updateFlags = (int) payloads.get(0);
            switch (updateFlags) {
                case 0 -> {
                    // no partial update, fall back to a full bind below
                }
                case CheckableDiff.UPDATE_LABEL -> {
                    holder.updateText(getItem(position));
                    return;
                }
                case CheckableDiff.UPDATE_SELECTED -> {
                    holder.updateCheckable(getItem(position), listener != null ? listener.get() : null);
                    return;
                }
                // Combined flags, such as 3 for label and selection together, land here and fall
                // back to the full bind below, so both changes reach the view.
                default -> {
                }
            }
        }
        onBindViewHolder(holder, position);
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, as RecyclerView attaches the row itself.
        final View rootView = LayoutInflater.from(parent.getContext()).inflate(getLayoutResId(), parent, false);
        return newViewHolderInstance(rootView);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        holder.update(getItem(position), listener != null ? listener.get() : null);
    }

    @LayoutRes
    protected abstract int getLayoutResId();

    protected abstract VH newViewHolderInstance(@NonNull View view);

    /**
     * Bit flags for partial rebinds: a label-only change is 1, a selection-only change is 2, and
     * both together OR to 3.
     */
    public static abstract class CheckableDiff<U extends CheckboxInterface> extends DiffUtil.ItemCallback<U> {
        public static final int UPDATE_LABEL = 1;
        public static final int UPDATE_SELECTED = 1 << 1;
    }

    public interface CheckboxInterface {
        @NonNull
        String getText();

        boolean isChecked();

        void setChecked(boolean isChecked);
    }

    public interface OnItemCheckedListener<U> {
        void onItemChecked(U item);
    }

    public abstract static class CheckableViewHolder<T> extends RecyclerView.ViewHolder {
        protected CheckableViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        protected void update(@NonNull T item, @Nullable OnItemCheckedListener<T> listener) {
            updateText(item);
            updateCheckable(item, listener);
        }

        /**
         * itemView must be a CompoundButton, and item is cast to CheckboxInterface, which the
         * adapter's bound on T guarantees for the items it binds.
         */
        protected void updateText(@NonNull T item) {
            ((CompoundButton) itemView).setText(((CheckboxInterface) item).getText());
        }

        protected void updateCheckable(@NonNull T item, @Nullable OnItemCheckedListener<T> listener) {
            // Listeners are removed before setChecked so the programmatic change does not fire the
            // previous bind's listener, which would write the state into the item the recycled
            // view last showed and notify the listener.
            clearListeners();
            ((CompoundButton) itemView).setChecked(((CheckboxInterface) item).isChecked());
            bindUIListener(item, listener);
        }

        private void clearListeners() {
            ((CompoundButton) itemView).setOnCheckedChangeListener(null);
            itemView.setOnClickListener(null);
        }

        /**
         * A CheckBox reports every toggle, on or off, into the item; a RadioButton reports only
         * clicks and always sets its item to checked, never unchecking it here.
         */
        private void bindUIListener(@NonNull T item, @Nullable OnItemCheckedListener<T> listener) {
            if (itemView instanceof CheckBox) {
                ((CheckBox) itemView).setOnCheckedChangeListener((buttonView, isChecked) -> {
                    ((CheckboxInterface) item).setChecked(isChecked);
                    if (listener != null) {
                        listener.onItemChecked(item);
                    }
                });
            }
            if (itemView instanceof RadioButton) {
                ((RadioButton) itemView).setOnClickListener(field -> {
                    ((CheckboxInterface) item).setChecked(true);
                    if (listener != null) {
                        listener.onItemChecked(item);
                    }
                });
            }
        }
    }
}
