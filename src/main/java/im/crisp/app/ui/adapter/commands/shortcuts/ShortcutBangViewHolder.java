/*
 * Binds a shortcut row that shows its bang and its formatted text, and routes taps according to
 * the display type fixed at construction. In COMMANDS mode the row reflects the shortcut's
 * selected flag; in SETTINGS mode a delete button gets its own listener. Taps go to a weakly held
 * OnShortcutClickListener while it is still alive, and otherwise to the EventBus as a
 * ShortcutSelectedEvent.
 */
package im.crisp.app.ui.adapter.commands.shortcuts;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;

import com.google.android.material.textview.MaterialTextView;

import im.crisp.app.R;
import im.crisp.app.network.bus.commands.ShortcutSelectedEvent;
import im.crisp.app.network.serial.data.shortcut.CrispAPIShortcutData;
import im.crisp.app.utils.Shortcut;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;

public final class ShortcutBangViewHolder extends ShortcutViewHolder {
    private final MaterialTextView bang;
    private final MaterialTextView text;
    private final AppCompatImageButton delete;
    private final ShortcutsAdapter.DisplayType type;

    ShortcutBangViewHolder(View view, ShortcutsAdapter.DisplayType type) {
        super(view);

        bang = view.findViewById(R.id.shortcut_bang);
        text = view.findViewById(R.id.shortcut_text);
        delete = view.findViewById(R.id.shortcut_delete);
        this.type = type;
    }

    void setShortcut(CrispAPIShortcutData shortcut, WeakReference<OnShortcutClickListener> listener) {
        updateListener(shortcut, listener);

        if (type == ShortcutsAdapter.DisplayType.COMMANDS) {
            updateSelected(shortcut);
        }

        updateBang(shortcut);
        updateText(shortcut);
    }

    /**
     * Bits: 2 selected, 4 bang, 8 text. For example, changes = 12 redraws the bang and the text.
     * As in setShortcut, selection is ignored outside COMMANDS mode.
     */
    void updateShortcut(CrispAPIShortcutData shortcut, WeakReference<OnShortcutClickListener> listener, int changes) {
        updateListener(shortcut, listener);

        boolean hasSelectedChanged = (changes & 2) > 0;
        boolean hasBangChanged = (changes & 4) > 0;
        boolean hasTextChanged = (changes & 8) > 0;

        if (type == ShortcutsAdapter.DisplayType.COMMANDS && hasSelectedChanged) {
            updateSelected(shortcut);
        }
        if (hasBangChanged) {
            updateBang(shortcut);
        }
        if (hasTextChanged) {
            updateText(shortcut);
        }
    }

    private void updateListener(CrispAPIShortcutData shortcut, WeakReference<OnShortcutClickListener> listener) {
        itemView.setOnClickListener(v -> {
            // The listener is resolved at tap time, so if it has been collected since binding, the
            // tap goes to the EventBus instead.
            OnShortcutClickListener clickListener = (listener != null) ? listener.get() : null;

            if (clickListener != null) {
                clickListener.onShortcutClicked(shortcut);
            } else {
                EventBus.getDefault().post(new ShortcutSelectedEvent(shortcut));
            }
        });

        // In COMMANDS mode the delete button gets no listener. In SETTINGS mode, a delete tap with
        // no live listener does nothing.
        if (type == ShortcutsAdapter.DisplayType.SETTINGS) {
            delete.setOnClickListener(v -> {
                OnShortcutClickListener clickListener = (listener != null) ? listener.get() : null;

                if (clickListener != null) {
                    clickListener.onDeleteShortcutClicked(shortcut);
                }
            });
        }
    }

    private void updateSelected(CrispAPIShortcutData shortcut) {
        itemView.setSelected(shortcut.isSelected());
    }

    void updateBang(CrispAPIShortcutData shortcut) {
        bang.setText(shortcut.getBang());
    }

    /**
     * The text is passed through Shortcut.getSpannedString with the row's context rather than
     * shown raw.
     */
    void updateText(CrispAPIShortcutData shortcut) {
        text.setText(Shortcut.getSpannedString(itemView.getContext(), shortcut.getText()));
    }

    /**
     * Receives row taps and delete-button taps, each with the shortcut bound to that row.
     */
    public interface OnShortcutClickListener {
        void onShortcutClicked(CrispAPIShortcutData shortcut);

        void onDeleteShortcutClicked(CrispAPIShortcutData shortcut);
    }
}
