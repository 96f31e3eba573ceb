/*
 * Builds scale-X animators for appearing (0 to 1) and disappearing (1 to 0), multiplied by the
 * view's current scale and pivoted on the end edge.
 */
package im.crisp.client.internal.ui.transition;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.transition.VisibilityAnimatorProvider;

import im.crisp.common.utils.EnvironmentUtils;

/**
 * Defines "EndScaleX" visibility animation for Views.
 */
final class EndScaleXProvider implements VisibilityAnimatorProvider {
    @Nullable
    @Override
    public Animator createAppear(@NonNull ViewGroup sceneRoot, @NonNull View view) {
        return createScaleAnimator(view, 0F, 1F);
    }
    
    @Nullable
    @Override
    public Animator createDisappear(@NonNull ViewGroup sceneRoot, @NonNull View view) {
        return createScaleAnimator(view, 1F, 0F);
    }
    
    private static Animator createScaleAnimator(@NonNull View view, float start, float end) {
        // The end edge is x = width in left-to-right layouts and x = 0 in right-to-left ones, so
        // the view grows or shrinks toward its end side.
        view.setPivotX(EnvironmentUtils.isRtl(view.getContext()) ? 0F : view.getWidth());
        
        float originalScaleX = view.getScaleX();
        PropertyValuesHolder scaleXHolder =
                PropertyValuesHolder.ofFloat(View.SCALE_X, start * originalScaleX, end * originalScaleX);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, scaleXHolder);
        animator.addListener(
                new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Restores the starting scale once the animation ends, so a view that has
                        // disappeared is not left at scale 0 if it is shown again.
                        view.setScaleX(originalScaleX);
                    }
                }
        );
        return animator;
    }
}
