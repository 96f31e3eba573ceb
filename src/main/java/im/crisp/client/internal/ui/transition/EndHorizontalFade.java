/*
 * A visibility transition that plays a fade and a horizontal scale anchored on the end edge,
 * together, when a view appears or disappears. On each call, both providers build their animators
 * for the view. The transition's duration and interpolator are then resolved from Material motion
 * theme attributes: a medium duration with emphasized deceleration for appearing, and a short
 * duration with emphasized acceleration for disappearing. If the theme lacks them, the fallbacks
 * are 400 ms and linear.
 */
package im.crisp.client.internal.ui.transition;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;
import androidx.transition.TransitionValues;
import androidx.transition.Visibility;

import com.google.android.material.R;
import com.google.android.material.motion.MotionUtils;
import com.google.android.material.transition.FadeProvider;
import com.google.android.material.transition.VisibilityAnimatorProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates "EndHorizontalFade" transition for Views.
 */
public final class EndHorizontalFade extends Visibility {
    private final FadeProvider fadeProvider;
    private final EndScaleXProvider scaleProvider;
    
    public EndHorizontalFade() {
        this.fadeProvider = new FadeProvider();
        // The incoming fade reaches full opacity at 30% of the transition, while the scale keeps
        // running to the end.
        this.fadeProvider.setIncomingEndThreshold(.30f);
        this.scaleProvider = new EndScaleXProvider();
    }
    
    @Override
    public Animator onAppear(@NonNull ViewGroup sceneRoot,
                             @NonNull View view,
                             TransitionValues startValues,
                             TransitionValues endValues) {
        return createAnimator(sceneRoot, view, true);
    }
    
    @Override
    public Animator onDisappear(@NonNull ViewGroup sceneRoot,
                                @NonNull View view,
                                TransitionValues startValues,
                                TransitionValues endValues) {
        return createAnimator(sceneRoot, view, false);
    }
    
    private Animator createAnimator(@NonNull ViewGroup sceneRoot, @NonNull View view, boolean appear) {
        AnimatorSet animatorSet = new AnimatorSet();
        List<Animator> animators = new ArrayList<>();
        
        addAnimatorIfNeeded(animators, fadeProvider, sceneRoot, view, appear);
        addAnimatorIfNeeded(animators, scaleProvider, sceneRoot, view, appear);
        
        // Resolved on every call because appearing and disappearing read different theme
        // attributes; the last call decides the duration and interpolator the transition holds.
        maybeApplyThemeValues(sceneRoot.getContext(), appear);
        
        playTogether(animatorSet, animators);
        return animatorSet;
    }
    
    private void maybeApplyThemeValues(Context context, boolean appear) {
        setDuration(
                MotionUtils.resolveThemeDuration(
                        context,
                        getDurationThemeAttrResId(appear),
                        400
                )
        );
        setInterpolator(
                MotionUtils.resolveThemeInterpolator(
                        context,
                        getEasingThemeAttrResId(appear),
                        new LinearInterpolator()
                )
        );
    }
    
    private int getDurationThemeAttrResId(boolean appearing) {
        return appearing ? R.attr.motionDurationMedium4 : R.attr.motionDurationShort3;
    }
    
    private int getEasingThemeAttrResId(boolean appearing) {
        return appearing
                ? R.attr.motionEasingEmphasizedDecelerateInterpolator
                : R.attr.motionEasingEmphasizedAccelerateInterpolator;
    }
    
    private static void addAnimatorIfNeeded(@NonNull List<Animator> animators,
                                            @NonNull VisibilityAnimatorProvider animatorProvider,
                                            @NonNull ViewGroup sceneRoot,
                                            @NonNull View view,
                                            boolean appear) {
        Animator animator =
                appear
                        ? animatorProvider.createAppear(sceneRoot, view)
                        : animatorProvider.createDisappear(sceneRoot, view);
        // Providers may return null, and those are left out of the set.
        if (animator != null) {
            animators.add(animator);
        }
    }
    
    /**
     * Finds the longest child span, start delay plus duration, and puts a no-op animator of that
     * length at the head of the list. For example, a fade of 0 + 300 ms and a scale of 100 + 250
     * ms give a 350 ms placeholder.
     */
    private static void playTogether(@NonNull AnimatorSet set, @NonNull List<Animator> animators) {
        long duration = 0;
        for (int i = 0, count = animators.size(); i < count; i++) {
            Animator animator = animators.get(i);
            duration = Math.max(duration, animator.getStartDelay() + animator.getDuration());
        }
        // Placeholder animator spanning the longest child keeps the set's total duration
        Animator dummy = ValueAnimator.ofInt(0, 0);
        dummy.setDuration(duration);
        animators.add(0, dummy);
        set.playTogether(animators);
    }
}
