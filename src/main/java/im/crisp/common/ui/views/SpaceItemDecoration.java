/*
 * Adds a fixed gap between adjacent RecyclerView items, never before the first item or after the
 * last. The gap is given in dp and converted once to pixels in the constructor; getItemOffsets
 * puts it on the leading side of every item but the first and the trailing side of every item but
 * the last, so two neighbors are separated by twice the given space.
 */
package im.crisp.common.ui.views;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import im.crisp.common.utils.EnvironmentUtils;

public final class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;
    private final int orientation;

    public SpaceItemDecoration(@NonNull final Context context, final int orientation, final int space) {
        this.orientation = orientation;
        this.space = EnvironmentUtils.dpToPx(context, space);
    }

    @Override
    public void getItemOffsets(@NonNull final Rect outRect, @NonNull final View view, @NonNull final RecyclerView parent, @NonNull final RecyclerView.State state) {
        final int itemPosition = parent.getChildLayoutPosition(view);
        final int itemCount = parent.getAdapter().getItemCount();
        final boolean isFirst = itemPosition == 0;
        // A single item is both first and last and gets no offsets.
        final boolean isLast = itemPosition == (itemCount - 1);

        final boolean isRtl = EnvironmentUtils.isRtl(view.getContext());
        // Any orientation value other than LinearLayoutManager.VERTICAL is laid out as horizontal.
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.left = 0;
            outRect.right = 0;
            outRect.top = isFirst ? 0 : this.space;
            outRect.bottom = isLast ? 0 : this.space;
        } else {
            outRect.top = 0;
            outRect.bottom = 0;
            // In right-to-left layouts the first item sits on the right, so the leading and
            // trailing edges swap.
            if (isRtl) {
                outRect.right = isFirst ? 0 : this.space;
                outRect.left = isLast ? 0 : this.space;
            } else {
                outRect.left = isFirst ? 0 : this.space;
                outRect.right = isLast ? 0 : this.space;
            }
        }
    }
}
