/*
 * Wraps an input method connection so that committed text forming a valid six-digit code goes to a
 * paste listener instead of the field, while all other text passes to the wrapped target
 * unchanged.
 */
package im.crisp.app.ui.views.tfa;

import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class TFAInputConnectionWrapper extends InputConnectionWrapper {

    private final TFAInput.OnTFACodePastedListener mCodePastedListener;

    public TFAInputConnectionWrapper(@NonNull TFAInput.OnTFACodePastedListener codePastedListener,
                                     @Nullable InputConnection target,
                                     boolean mutable) {
        super(target, mutable);
        mCodePastedListener = codePastedListener;
    }

    @Override
    public boolean commitText(@NonNull CharSequence text, int newCursorPosition) {
        String textStr = text.toString();
        // Check if the committed text is valid TFA code
        if (TFAInput.isValidTFACode(textStr)) {
            // Handle the pasted TFA code
            mCodePastedListener.onTFACodePasted(textStr);

            // Skipping super keeps the whole code out of this single-digit field; the listener
            // spreads its digits across the fields instead.
            return false;
        }

        return super.commitText(text, newCursorPosition);
    }
}
