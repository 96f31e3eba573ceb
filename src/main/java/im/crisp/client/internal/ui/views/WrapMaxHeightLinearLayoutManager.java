/*
 * Lays out a RecyclerView in a single line and never lets its measured height shrink: each measure
 * pass reports the largest height seen so far. For example, passes of 120px and then 80px both
 * report 120px. clearMaxHeight resets the record to zero, and the next pass sets it again.
 */
package im.crisp.client.internal.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;

public final class WrapMaxHeightLinearLayoutManager extends LinearLayoutManager {
    private int maxHeight = 0;

    public WrapMaxHeightLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public WrapMaxHeightLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public WrapMaxHeightLinearLayoutManager(Context context) {
        // Defaults to a horizontal layout that is not reversed.
        this(context, LinearLayoutManager.HORIZONTAL, false);
    }

    @Override
    public void setMeasuredDimension(int widthSize, int heightSize) {
        if (heightSize > maxHeight) {
            maxHeight = heightSize;
        }
        super.setMeasuredDimension(widthSize, maxHeight);
    }

    public void clearMaxHeight() {
        maxHeight = 0;
    }
}
