/*
 * Keeps at most one MaterialButton child checked at a time, like a radio group. Buttons are
 * registered by view id as they are added, and this view listens to each button's checked changes.
 * When one becomes checked, updateCheckedId records its id, checks and disables it, and unchecks
 * and re-enables every other child; then the listener is told. Disabling the checked button keeps
 * it from being tapped back off. check selects a button from code, and mCheckedId, which starts at
 * View.NO_ID, holds the current choice.
 */
package im.crisp.client.internal.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.button.MaterialButton;

import java.util.HashSet;
import java.util.Set;

public final class CrispSegmentedButton extends LinearLayout implements MaterialButton.OnCheckedChangeListener {

    /**
     * Ids of registered buttons; because this is a set, two buttons that share an id count once.
     */
    private Set<Integer> buttonIds = new HashSet<>();
    private int mCheckedId = View.NO_ID;
    private OnButtonCheckedListener listener;

    public CrispSegmentedButton(@NonNull Context context) {
        super(context);
    }

    public CrispSegmentedButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CrispSegmentedButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CrispSegmentedButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Children that are not MaterialButtons are dropped without being added.
        if (!(child instanceof MaterialButton)) return;
        super.addView(child, index, params);

        MaterialButton materialButton = (MaterialButton) child;
        int buttonId = materialButton.getId();
        buttonIds.add(buttonId);

        materialButton.addOnCheckedChangeListener(this);

        // A button that arrives already checked becomes the selection; an unchecked one leaves the
        // current choice alone.
        checkInternal(
                buttonId,
                materialButton.isChecked()
        );
    }


    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);

        // Only buttons registered by addView are unhooked; remove returns false for any other id.
        if (!(child instanceof MaterialButton) || !buttonIds.remove(child.getId())) return;

        ((MaterialButton) child).removeOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(@NonNull MaterialButton button, boolean isChecked) {
        int buttonId = button.getId();

        // Unchecks are ignored, because they come from updateCheckedId clearing the other buttons
        // rather than from a new choice.
        if (isChecked) {
            setCheckedStateForView(buttonId, true);
            updateCheckedId(buttonId);
            dispatchOnButtonChecked(buttonId);
        }
    }

    public void setOnButtonCheckedListener(@Nullable OnButtonCheckedListener listener) {
        this.listener = listener;
    }

    public int getCheckedButtonId() {
        return mCheckedId;
    }

    public void check(@IdRes int id) {
        checkInternal(id, true);
    }

    private void checkInternal(int id, boolean checked) {
        // Skips unchecking calls, unregistered ids and the id already chosen, so repeated calls do
        // not run the loop again.
        if (!checked || !buttonIds.contains(id) || id == mCheckedId) return;

        updateCheckedId(id);
    }

    private void updateCheckedId(int controlledId) {
        mCheckedId = controlledId;
        // Walks every child, so only the button with controlledId ends up checked and disabled;
        // e.g. with buttons 1, 2 and 3 and id 2, button 2 is checked and buttons 1 and 3 are
        // unchecked and enabled.
        for (int i = 0; i < getChildCount(); ++i) {
            int buttonId = getChildButton(i).getId();
            setCheckedStateForView(buttonId, buttonId == controlledId);
        }
    }

    private void setCheckedStateForView(int viewId, boolean checked) {
        // findViewById searches this view and its descendants, so with duplicate ids only the
        // first match changes.
        View checkedView = findViewById(viewId);
        if (checkedView instanceof MaterialButton) {
            MaterialButton button = (MaterialButton) checkedView;
            if (checked) {
                button.setChecked(true);
                button.setEnabled(false);
            } else {
                button.setEnabled(true);
                button.setChecked(false);
            }
        }
    }

    private MaterialButton getChildButton(int index) {
        // The cast relies on addView admitting only MaterialButtons as children.
        return (MaterialButton) getChildAt(index);
    }

    private void dispatchOnButtonChecked(int controlledId) {
        if (this.listener != null) {
            this.listener.onButtonChecked(controlledId);
        }
    }

    public interface OnButtonCheckedListener {
        void onButtonChecked(int controlledId);
    }
}
