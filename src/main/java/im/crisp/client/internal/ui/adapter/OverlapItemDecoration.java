package im.crisp.client.internal.ui.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import im.crisp.common.utils.EnvironmentUtils;

/**
 * Shifts every item but the first back over the previous one by a fixed dp amount, on the leading
 * side so the overlap follows layout direction.
 */
public final class OverlapItemDecoration extends RecyclerView.ItemDecoration {

    /** Amount of dp by which each item overlaps the previous one. */
    private final int mOverlap;

    public OverlapItemDecoration(int overlap) {
        mOverlap = overlap;
    }

    @Override
    public void getItemOffsets(
            Rect outRect,
            View view,
            RecyclerView parent,
            RecyclerView.State state) {
        final Context context = view.getContext();

        // The first item keeps its place, the following ones are shifted over the previous one
        int overlap = 0;
        if (parent.getChildLayoutPosition(view) != 0) {
            overlap = -EnvironmentUtils.dpToPx(context, mOverlap);
        }

        // In right-to-left layouts the previous item lies to the right, so the negative offset
        // goes on the right edge instead of the left.
        if (EnvironmentUtils.isRtl(context)) {
            outRect.right = overlap;
        } else {
            outRect.left = overlap;
        }
    }
}
