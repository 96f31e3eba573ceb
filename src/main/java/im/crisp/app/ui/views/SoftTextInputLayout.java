/*
 * Wraps the Material text input layout so that each of its three constructors ends in init(),
 * which switches the view to a software rendering layer on API levels below 28 (Android 9) and
 * leaves the default layer on newer levels.
 */
package im.crisp.app.ui.views;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputLayout;

/**
 * SoftTextInputLayout is a {@link TextInputLayout} that uses a software layer on Android < 9.
 */
public final class SoftTextInputLayout extends TextInputLayout {

    public SoftTextInputLayout(@NonNull Context context) {
        super(context);
        init();
    }

    public SoftTextInputLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SoftTextInputLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The layer is chosen once at construction; a later setLayerType call by a caller replaces
        // it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
    }
}
