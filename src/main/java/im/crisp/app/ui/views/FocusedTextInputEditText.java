/*
 * Focuses this text field and opens the soft keyboard, at once when the window already has focus,
 * otherwise through a pending flag that onWindowFocusChanged checks when focus arrives. The flag
 * is cleared before the keyboard is shown, so one deferred request opens the keyboard at most
 * once.
 */
package im.crisp.app.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputEditText;

import im.crisp.common.utils.KeyboardUtils;

/**
 * A {@link TextInputEditText} that can take the focus and open the keyboard as soon as its window
 * is focused, e.g. when its dialog has just been shown.
 */
public final class FocusedTextInputEditText extends TextInputEditText {

    /**
     * Set only when focusAndShowKeyboard ran without window focus; read and cleared in
     * onWindowFocusChanged.
     */
    private boolean showKeyboardOnWindowFocus;

    @SuppressWarnings("unused")
    public FocusedTextInputEditText(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void focusAndShowKeyboard() {
        requestFocus();
        // The keyboard only opens for a focused window; a dialog shown just now gets it later.
        if (hasWindowFocus()) {
            KeyboardUtils.showKeyboard(this);
        } else {
            showKeyboardOnWindowFocus = true;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // A focus loss leaves the flag as it is, so a pending request waits for the next gain.
        if (hasWindowFocus && showKeyboardOnWindowFocus) {
            showKeyboardOnWindowFocus = false;
            KeyboardUtils.showKeyboard(this);
        }
    }
}
