/*
 * Lets a bottom sheet hand its nested scroll to whichever scrollable view is under the finger,
 * rather than to one fixed child. After each layout it collects weak references to every visible
 * descendant that has nested scrolling enabled. On each intercepted touch it finds the view that
 * contains the touch point and writes that reference into the superclass's private
 * nestedScrollingChildRef field through reflection, before the superclass handles the event.
 * Layout must run first; until then the list is empty and the superclass keeps its own choice.
 */
package im.crisp.client.internal.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;

public final class BottomSheetNestedScrollBehavior extends BottomSheetBehavior<View> {
    /**
     * Rebuilt on every layout; weak references let views removed from the sheet be collected.
     */
    private ArrayList<WeakReference<View>> nestedScrollingChildRefs =
            new ArrayList<>();

    public BottomSheetNestedScrollBehavior() {
    }

    public BottomSheetNestedScrollBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void findScrollingChildren(View view) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (ViewCompat.isNestedScrollingEnabled(view)) {
            nestedScrollingChildRefs.add(new WeakReference<>(view));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0, count = group.getChildCount(); i < count; i++) {
                findScrollingChildren(group.getChildAt(i));
            }
        }
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        boolean handled = super.onLayoutChild(parent, child, layoutDirection);
        // Clear existing weakrefs
        nestedScrollingChildRefs.clear();
        // Now find scrolling children again.
        findScrollingChildren(child);
        return handled;
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, View child, MotionEvent event) {
        // Set nested scrolling child for each detected child which overlaps the parent which
        // contains the touch event.
        for (WeakReference<View> childRef : nestedScrollingChildRefs) {
            View view = childRef != null ? childRef.get() : null;
            // The loop does not stop at a match, so when several scrolling children contain the
            // point, the last one found in the depth-first walk wins.
            if (view != null && parent.isPointInChildBounds(view, Math.round(event.getX()), Math.round(event.getY()))) {
                try {
                    Field f = BottomSheetBehavior.class.getDeclaredField("nestedScrollingChildRef");
                    f.setAccessible(true);
                    f.set(this, childRef);
                } catch (NoSuchFieldException | IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }

        return super.onInterceptTouchEvent(parent, child, event);
    }
}
