/*
 * Tracks the last known orientation and keyboard visibility and calls a subclass hook only when
 * either one actually changes. Orientation is seeded in onCreate and compared in
 * onConfigurationChanged. Keyboard visibility is read from the IME insets by a decor view listener
 * that bindUIListeners installs.
 */
package im.crisp.app.ui.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * Base activity of the form screens: tells subclasses when the soft keyboard shows or hides and
 * when the orientation changes (for screens that handle orientation changes themselves).
 */
public abstract class KeyboardAwareActivity extends LifecycleActivity {

    /**
     * Back press handling that a subclass sets and enables when it needs it.
     */
    @Nullable
    protected OnBackPressedListener onBackPressedListener;

    private boolean keyboardVisible;

    private int orientation;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Seeded here so the first configuration change is compared against the real starting
        // orientation rather than 0.
        orientation = getResources().getConfiguration().orientation;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Other configuration changes, such as a size change in the same orientation, reach this
        // method but are filtered out here.
        if (newConfig.orientation != orientation) {
            orientation = newConfig.orientation;
            onOrientationChanged(orientation);
        }
    }

    /**
     * Call once the content view is set: watches the keyboard through the window insets, which the
     * decor view receives first.
     */
    protected void bindUIListeners() {
        final View decorView = getWindow().getDecorView();
        ViewCompat.setOnApplyWindowInsetsListener(decorView, (view, insets) -> {
            final boolean visible = insets.isVisible(WindowInsetsCompat.Type.ime());
            // keyboardVisible starts false, so a first inset pass with the keyboard hidden sends
            // no callback, and repeated passes with the same state are ignored.
            if (visible != keyboardVisible) {
                keyboardVisible = visible;
                onKeyboardVisibilityChanged(visible);
            }
            // The decor view still applies the insets as it would without this listener.
            return ViewCompat.onApplyWindowInsets(view, insets);
        });
    }

    protected abstract void onKeyboardVisibilityChanged(boolean visible);

    /**
     * Does nothing by default; subclasses override it only when they care.
     */
    protected void onOrientationChanged(int newOrientation) {}
}
