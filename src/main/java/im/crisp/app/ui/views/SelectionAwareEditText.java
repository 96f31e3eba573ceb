/*
 * Text field that passes every selection or cursor change to one optional listener, after the
 * platform has handled it. Setting null removes the listener; changes are not buffered, so those
 * made before a listener is set are not reported.
 */
package im.crisp.app.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputEditText;

/**
 * A {@link TextInputEditText} that reports cursor and selection moves.
 */
public final class SelectionAwareEditText extends TextInputEditText {

    @Nullable
    private SelectionChangeListener selectionChangeListener;

    @SuppressWarnings("unused")
    public SelectionAwareEditText(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSelectionChangeListener(@Nullable SelectionChangeListener listener) {
        // Replaces any earlier listener; only one is kept.
        selectionChangeListener = listener;
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // Also called from the TextView constructor, before any listener can be set.
        if (selectionChangeListener != null) {
            // selStart equals selEnd for a plain cursor; otherwise the two bound the selection.
            selectionChangeListener.onSelectionChanged(selStart, selEnd);
        }
    }

    public interface SelectionChangeListener {
        void onSelectionChanged(int selStart, int selEnd);
    }
}
