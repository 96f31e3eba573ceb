package im.crisp.app.ui.views.tfa;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import com.google.android.material.textfield.TextInputEditText;

/**
 * An {@link TextInputEditText} suitable for inputting a single TFA code digit.
 */
public final class TFADigitEditText extends TextInputEditText
    implements TFAInput.OnTFACodePastedListener {

    private TFAInput.OnTFACodePastedListener mOnCodePastedListener;

    @SuppressWarnings("unused")
    public TFADigitEditText(@NonNull Context context) {
        super(context);
    }

    @SuppressWarnings("unused")
    public TFADigitEditText(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unused")
    public TFADigitEditText(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Nullable
    @Override
    public InputConnection onCreateInputConnection(@NonNull EditorInfo outAttrs) {
        InputConnection targetInputConnection = super.onCreateInputConnection(outAttrs);

        // The wrapper intercepts keyboard commits so a full six-digit code typed or suggested in
        // one go is spread across all fields instead of landing in this single one.
        return new TFAInputConnectionWrapper(this, targetInputConnection, false);
    }

    /**
     * Sets the listener that will receive events when a TFA code is pasted into this
     * {@link TFADigitEditText}. Pass null to remove the previously set listener.
     *
     * @param listener listener to set
     */
    public void setOnCodePastedListener(@Nullable TFAInput.OnTFACodePastedListener listener) {
        mOnCodePastedListener = listener;

        // The receive-content listener is registered again on each call; it reads the field at
        // paste time, so a null listener simply drops the event.
        setOnReceiveContentListener();
    }

    @SuppressLint("NewApi")
    private void setOnReceiveContentListener() {
        // Listening for new "rich" content of the registered "MIME" types
        // The returned value denotes the handling outcome: null, if it handled all of the content; the original
        // content parameter, new ContentInfoCompat if it did not handle any of the content
        ViewCompat.setOnReceiveContentListener(
            this,
            new String[]{"text/*"},
            (view, content) -> {
                // Only the first clip item is inspected; further items are ignored.
                ClipData clipData = content.getClip();
                if (clipData.getItemCount() > 0) {
                    String pastedText = clipData.getItemAt(0).coerceToText(getContext()).toString();
                    // Anything that is not exactly six digits is returned unhandled so the default
                    // paste behaviour still applies.
                    if (TFAInput.isValidTFACode(pastedText)) {
                        onTFACodePasted(pastedText);

                        // Returning null tells the framework the whole payload was consumed, so
                        // the text is not also inserted into this field.
                        return null;
                    }
                }

                return content;
            });
    }

    @Override
    public void onTFACodePasted(@NonNull String tfaCode) {
        // Propagate TFA code pasting events up for handling
        if (mOnCodePastedListener != null) {
            // With no listener set, a valid pasted code is swallowed: it is neither distributed
            // nor inserted.
            mOnCodePastedListener.onTFACodePasted(tfaCode);
        }
    }
}
