/*
 * Wraps an inflated inner button and progress indicator in a FrameLayout, and keeps the label read
 * from the custom text attribute so setLoading can blank it while the progress indicator shows and
 * restore it afterwards. Enabled state and click listeners set on the outer view are passed on to
 * the inner button, the view that gets the taps.
 */
package im.crisp.app.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import im.crisp.app.R;
import im.crisp.app.databinding.ButtonLoadingBinding;

/**
 * A button that shows a progress indicator in place of its text while loading; taps are ignored
 * meanwhile.
 */
public final class LoadingButton extends FrameLayout {

    /**
     * Namespace of platform attributes, used to read android:enabled straight from the layout's
     * AttributeSet.
     */
    private static final String ANDROID_NAMESPACE = "http://schemas.android.com/apk/res/android";

    private final ButtonLoadingBinding binding;

    /**
     * Label from the layout, kept here because the inner button's own text is set to null while
     * loading.
     */
    private final CharSequence text;

    @SuppressWarnings("unused")
    public LoadingButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        binding = ButtonLoadingBinding.inflate(LayoutInflater.from(context), this, true);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LoadingButton);
        try {
            text = a.getText(R.styleable.LoadingButton_text);
        } finally {
            a.recycle();
        }
        // A FrameLayout does not read the layout's android:enabled: applied here, the button follows it.
        setEnabled(attrs == null || attrs.getAttributeBooleanValue(ANDROID_NAMESPACE, "enabled", true));
        // Starts in the idle state: text shown, progress gone.
        setLoading(false);
    }

    public void setLoading(boolean loading) {
        binding.button.setText(loading ? null : text);
        // Not clickable while loading, so the listener gets no taps; the enabled state is left
        // untouched.
        binding.button.setClickable(!loading);
        binding.progress.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        binding.button.setEnabled(enabled);
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener listener) {
        // The listener goes to the inner button, not to this layout, so taps on the inner button
        // reach it.
        binding.button.setOnClickListener(listener);
    }
}
