/*
 * ViewPager whose swiping follows setEnabled. While disabled it neither intercepts nor handles
 * touch events, so child views still receive them.
 */
package im.crisp.client.internal.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/**
 * View pager that ignores swipes while disabled, e.g. while a gallery page is zoomed.
 */
public final class DisableViewPager extends ViewPager {

    public DisableViewPager(@NonNull Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false while disabled leaves the gesture with the child, such as a zoomed
        // image, instead of taking it as a page swipe.
        return isEnabled() && super.onInterceptTouchEvent(event);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return isEnabled() && super.onTouchEvent(event);
    }
}
