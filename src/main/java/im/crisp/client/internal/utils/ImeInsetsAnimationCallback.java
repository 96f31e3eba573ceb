/*
 * Keeps a view placed around the system bars and the on-screen keyboard. As an insets listener it
 * sets the view's margins and side padding, and as an insets animation callback it moves
 * translationY frame by frame while the keyboard animates. onPrepare sets a deferred flag for
 * keyboard animations, so onApplyWindowInsets stops recomputing state and expanded margins while
 * onProgress moves the view. onEnd clears the flag, re-dispatches the stored insets so the margins
 * reach their final values, and resets the translation. onProgress uses the view stored by
 * onApplyWindowInsets, so insets must be applied before any animation frame.
 */
package im.crisp.client.internal.utils;

import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsAnimationCompat;
import androidx.core.view.WindowInsetsCompat;

import im.crisp.common.utils.EnvironmentUtils;

import java.util.List;

public final class ImeInsetsAnimationCallback extends WindowInsetsAnimationCompat.Callback
        implements OnApplyWindowInsetsListener {
    /**
     * Pixel value of 10dp, computed from the first window's context and then shared by every later
     * instance, since it is static.
     */
    private static int DEFAULT_MARGINTOP = 0;
    private ImeState imeState = ImeState.HIDDEN;
    private View view;
    /**
     * True from onPrepare to onEnd of a keyboard animation; while set, margins and state stay
     * fixed and only translation moves.
     */
    private boolean deferredInsets;
    /**
     * Keyboard height, without system bars, saved when the expanded layout was applied; HIDING
     * frames start their translation from it.
     */
    private int expandedTranslationY;
    private WindowInsetsCompat lastWindowInsets;

    public ImeInsetsAnimationCallback(final Window window) {
        // CONTINUE_ON_SUBTREE lets child views receive the same animation callbacks.
        super(DISPATCH_MODE_CONTINUE_ON_SUBTREE);
        if (DEFAULT_MARGINTOP == 0) {
            DEFAULT_MARGINTOP = EnvironmentUtils.dpToPx(window.getContext(), 10);
        }
        // Configure the behavior of the activity
        WindowCompat.setDecorFitsSystemWindows(window, false);
    }

    @Override
    public void onPrepare(@NonNull WindowInsetsAnimationCompat animation) {
        final boolean imeAnimation = (animation.getTypeMask() & WindowInsetsCompat.Type.ime()) != 0;
        if (imeAnimation) {
            deferredInsets = true;
        }
    }

    @NonNull
    @Override
    public WindowInsetsCompat onApplyWindowInsets(@NonNull View view,
                                                  @NonNull WindowInsetsCompat insets) {
        this.view = view;
        this.lastWindowInsets = insets;

        final int imeInsetsType = WindowInsetsCompat.Type.ime();
        final int systemBarsInsetsType = WindowInsetsCompat.Type.systemBars();

        // Typically 0,0,0,0
        final Insets systemBarsInsets = insets.getInsets(systemBarsInsetsType);
        // Typically 0,0,0,h or 0,0,0,0
        final Insets imeInsets = insets.getInsets(imeInsetsType + systemBarsInsetsType);
        // Typically 0,0,0,0 or 0,0,0,h-[status-bar-height]
        final Insets imeOnlyInsets = Insets.max(Insets.subtract(imeInsets, systemBarsInsets), Insets.NONE);

        boolean imePreviouslyVisible = insets.isVisible(WindowInsetsCompat.Type.ime());

        // The state snaps to EXPANDED or HIDDEN only outside a keyboard animation.
        if (!deferredInsets) {
            imeState = imePreviouslyVisible ? ImeState.EXPANDED : ImeState.HIDDEN;
        }

        // The cast requires the view's parent to be a FrameLayout, otherwise a ClassCastException
        // is thrown.
        final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();

        switch (imeState) {
            case HIDDEN:
                layoutParams.topMargin = DEFAULT_MARGINTOP + systemBarsInsets.top;
                layoutParams.bottomMargin = systemBarsInsets.bottom;

                if (!deferredInsets) {
                    expandedTranslationY = 0;
                }
                break;
            case EXPANDED:
                if (!deferredInsets) {

                    // Example: top margin 30, status bar 60, keyboard-only 800 gives topMargin
                    // -710 and bottomMargin 900, lifting the view by the keyboard height.
                    layoutParams.topMargin = DEFAULT_MARGINTOP + systemBarsInsets.top - imeOnlyInsets.bottom;
                    layoutParams.bottomMargin = imeInsets.bottom; // system bars + ime insets

                    expandedTranslationY = imeOnlyInsets.bottom;
                }
                break;
            // Mid-animation states keep the current margins; onProgress moves the view instead.
            case EXPANDING:
                break;
            case HIDING:
                break;
        }

        view.setLayoutParams(layoutParams);

        // Only the sides get padding; top and bottom offsets come from the margins.
        view.setPadding(systemBarsInsets.left, 0, systemBarsInsets.right, 0);

        // Consumed, so children of the view do not get these insets again.
        return WindowInsetsCompat.CONSUMED;
    }

    @Override
    public WindowInsetsCompat onProgress(WindowInsetsCompat insets, List<WindowInsetsAnimationCompat> runningAnimations) {
        final int systemBarsInsetsType = WindowInsetsCompat.Type.systemBars();
        final int imeInsetsType = WindowInsetsCompat.Type.ime();

        final Insets systemBarsInsets = insets.getInsets(systemBarsInsetsType);
        final Insets imeInsets = insets.getInsets(imeInsetsType + systemBarsInsetsType);
        final Insets imeOnlyInsets = Insets.max(Insets.subtract(imeInsets, systemBarsInsets), Insets.NONE);

        boolean imeVisible = insets.isVisible(WindowInsetsCompat.Type.ime());

        switch (imeState) {
            case HIDING:
                // Layout is still expanded, so the view moves down as the keyboard shrinks: with
                // 800 saved and 300 left, translation is 500, reaching 800 at 0.
                view.setTranslationY(expandedTranslationY - (imeOnlyInsets.bottom - imeOnlyInsets.top));
                break;
            case EXPANDING:
                // Layout is still hidden, so the view moves up by the current keyboard height,
                // e.g. -300 at 300 pixels.
                view.setTranslationY(imeOnlyInsets.top - imeOnlyInsets.bottom);
                break;
            default:
                // A frame in HIDDEN or EXPANDED only picks a direction from keyboard visibility;
                // movement starts on the next frame.
                imeState = imeVisible ? ImeState.HIDING : ImeState.EXPANDING;
                break;
        }

        return insets;
    }

    @Override
    public void onEnd(WindowInsetsAnimationCompat animation) {
        final boolean imeAnimation = (animation.getTypeMask() & WindowInsetsCompat.Type.ime()) != 0;
        // Only ends the keyboard animations that onPrepare flagged.
        if (imeAnimation && deferredInsets) {
            deferredInsets = false;

            if (view != null && lastWindowInsets != null) {
                // With the flag cleared, this re-applies the stored insets so state and margins
                // settle, and the margins now carry the offset that translation held.
                ViewCompat.dispatchApplyWindowInsets(view, lastWindowInsets);
                // ensuring view's translation position as 0
                view.setTranslationY(0);
            }
        }
    }

    /**
     * HIDDEN and EXPANDED are settled layouts; EXPANDING and HIDING exist only during an
     * animation.
     */
    private enum ImeState {
        HIDDEN, EXPANDING, EXPANDED, HIDING
    }
}
