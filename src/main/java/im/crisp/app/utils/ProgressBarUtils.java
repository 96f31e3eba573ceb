/*
 * Builds an animation that runs a determinate ProgressBar like an indeterminate one by animating
 * its progress value.
 */
package im.crisp.app.utils;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

public final class ProgressBarUtils {

    private static final long PROGRESS_BAR_ANIMATION_DURATION_MS = 1000;

    /**
     * Fills the bar from 0 to its maximum again and again, for work whose progress is unknown.
     * The caller starts and ends it.
     */
    @NonNull
    public static ObjectAnimator createProgressBarAnimation(@NonNull ProgressBar progressBar) {
        // "progress" is resolved by reflection to setProgress. The end value is read from getMax
        // once, so a later change to max is not picked up.
        final ObjectAnimator animator = ObjectAnimator.ofInt(progressBar, "progress", 0, progressBar.getMax());
        animator.setDuration(PROGRESS_BAR_ANIMATION_DURATION_MS);
        animator.setInterpolator(new LinearInterpolator());
        // Each cycle restarts at 0 and fills in one second at constant speed, and it repeats until
        // the caller cancels or ends the animator.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        return animator;
    }
}
