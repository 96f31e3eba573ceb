/*
 * Card view that intercepts every touch event before its children see it, so only the card itself
 * handles touches.
 */
package im.crisp.app.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

/**
 * A {@link CardView} whose children take no touches: the card as a whole is the button.
 */
public final class NonInteractiveCardView extends CardView {

    @SuppressWarnings("unused")
    public NonInteractiveCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning true for every event, the first down included, sends the whole gesture to the
        // card's own onTouchEvent.
        return true;
    }
}
