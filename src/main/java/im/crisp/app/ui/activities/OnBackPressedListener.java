/*
 * Adapts a Runnable to the AndroidX back-press callback: the dispatcher calls handleOnBackPressed
 * only while the callback is enabled, and setEnabled can switch that at any time.
 */
package im.crisp.app.ui.activities;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;

/**
 * A back press callback that runs the given action while enabled.
 */
public final class OnBackPressedListener extends OnBackPressedCallback {

    private final Runnable onBackPressed;

    public OnBackPressedListener(boolean enabled, @NonNull Runnable onBackPressed) {
        super(enabled);
        this.onBackPressed = onBackPressed;
    }

    @Override
    public void handleOnBackPressed() {
        onBackPressed.run();
    }
}
