/*
 * Link movement method that keeps LinkMovementMethod's link click handling and also shows a
 * pressed ripple on a separate view while a finger is down. On API 23+ the constructor sets the
 * theme's selectable-item background as that view's foreground. onTouchEvent switches the
 * foreground to the pressed state on ACTION_DOWN and puts the saved state back on ACTION_UP or
 * ACTION_CANCEL.
 */
package im.crisp.common.markdown.link;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

/**
 * Markdown custom movement method.
 */
public final class RippleLinkMovementMethod extends LinkMovementMethod {

    @NonNull
    private final View rippleView;

    /**
     * Foreground state saved on ACTION_DOWN so endRipple can restore it; null while no press is in
     * progress, so a later up or cancel does nothing.
     */
    @Nullable
    private int[] rippleState;

    public RippleLinkMovementMethod(@NonNull View rippleView) {
        this.rippleView = rippleView;
        rippleView.setClickable(true);
        rippleView.setFocusable(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Context context = rippleView.getContext();
            Resources.Theme theme = context.getTheme();
            TypedValue typedValue = new TypedValue();
            theme.resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
            int resId = typedValue.resourceId;
            // A zero resource id means the attribute did not resolve to a drawable, so the
            // foreground is left unchanged.
            if (resId != 0) {
                rippleView.setForeground(ResourcesCompat.getDrawable(context.getResources(), resId, theme));
            }
        }
    }

    @Override
    public boolean onTouchEvent(@NonNull TextView widget, @NonNull Spannable buffer, @NonNull MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startRipple();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endRipple();
                break;
        }
        // Every event still reaches LinkMovementMethod, so links are clicked as usual and its
        // return value is passed back unchanged.
        return super.onTouchEvent(widget, buffer, event);
    }

    private void startRipple() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Drawable foreground = rippleView.getForeground();
            rippleState = foreground.getState();
            foreground.setState(new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed});
        }
    }

    private void endRipple() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (rippleState != null) {
                Drawable foreground = rippleView.getForeground();
                foreground.setState(rippleState);
                rippleState = null;
            }
        }
    }

}
