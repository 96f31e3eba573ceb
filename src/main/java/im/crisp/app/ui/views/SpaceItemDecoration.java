/*
 * Adds a fixed gap between adjacent RecyclerView items along one axis and no gap before the first
 * or after the last item. The gap is converted from dp to pixels once, at construction, and the
 * framework then calls getItemOffsets for each child to apply it.
 */
package im.crisp.app.ui.views;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import im.crisp.app.R;
import im.crisp.common.utils.EnvironmentUtils;

public final class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    public static final int GIFS_SPACE_DP = 6;
    /**
     * Negative values give negative offsets, so items drawn with these overlap by that amount
     * instead of being spaced apart.
     */
    public static final int CAROUSEL_TARGET_SPACE_DP = -3;
    public static final int CAROUSEL_ACTION_SPACE_DP = -1;

    private final int orientation;

    private final int space;

    public SpaceItemDecoration(Context context, int orientation, int space) {
        this.orientation = orientation;
        // Kept in pixels so that getItemOffsets needs no context.
        this.space = EnvironmentUtils.dpToPx(context, space);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                               @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildLayoutPosition(view);
        // The count comes from the adapter and the position from the layout, so the last item is
        // the one at count - 1.
        int count = parent.getAdapter().getItemCount();

        boolean firstItem = position == 0;
        // With a single item both flags are true, so that item gets no offsets at all.
        boolean lastItem = position == count - 1;

        // Right-to-left is read from an app resource boolean, not from the view's layout
        // direction.
        boolean isRightToLeftLayout = view.getResources().getBoolean(R.bool.is_rtl);

        // Any value other than VERTICAL is handled as horizontal.
        if (orientation == LinearLayout.VERTICAL) {
            outRect.left = 0;
            outRect.right = 0;
            // Item n gets space above it and item n-1 gets space below it, so adjacent items end
            // up 2 × space apart, e.g. 12 dp for a 6 dp value.
            outRect.top = firstItem ? 0 : space;
            outRect.bottom = lastItem ? 0 : space;
        } else {
            outRect.top = 0;
            outRect.bottom = 0;
            // In right-to-left layouts the first item sits at the right edge, so left and right
            // are swapped.
            if (isRightToLeftLayout) {
                outRect.right = firstItem ? 0 : space;
                outRect.left = lastItem ? 0 : space;
            } else {
                outRect.left = firstItem ? 0 : space;
                outRect.right = lastItem ? 0 : space;
            }
        }
    }

}
