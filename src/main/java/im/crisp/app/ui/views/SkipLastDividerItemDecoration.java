/*
 * Item decoration that reserves space after each item, below it in vertical lists and to its right
 * otherwise, and paints the divider drawable into that space. An item counts as last when its
 * adapter position equals the state's item count minus one; it gets no offset and no divider. The
 * offset and the drawn divider both use the drawable's intrinsic size, and onDraw ends the divider
 * exactly at the decorated bottom or right edge, so the two stay aligned.
 */
package im.crisp.app.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the divider drawable between adjacent items, like DividerItemDecoration, but not after
 * the last item.
 */
public final class SkipLastDividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Drawable divider;
    /**
     * Compared with LinearLayoutManager.VERTICAL; every other value is treated as horizontal.
     */
    private final int orientation;

    public SkipLastDividerItemDecoration(@NonNull final Context context, final int orientation, @DrawableRes final int dividerRes) {
        this.orientation = orientation;
        // Resolved once here; its intrinsic size sets both the offset and the drawn size.
        this.divider = AppCompatResources.getDrawable(context, dividerRes);
    }

    @Override
    public void getItemOffsets(@NonNull final Rect outRect, @NonNull final View view, @NonNull final RecyclerView parent, @NonNull final RecyclerView.State state) {
        if (isLast(view, parent, state)) {
            // Clears any offset left in the reused rect, so the last item sits flush with the end
            // of the list.
            outRect.setEmpty();
        } else if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }

    @Override
    public void onDraw(@NonNull final Canvas canvas, @NonNull final RecyclerView parent, @NonNull final RecyclerView.State state) {
        final Rect bounds = new Rect();
        for (int i = 0; i < parent.getChildCount(); i++) {
            final View child = parent.getChildAt(i);
            if (isLast(child, parent, state)) {
                continue;
            }
            // The divider fills the offset left after the child, across the list.
            parent.getDecoratedBoundsWithMargins(child, bounds);
            if (orientation == LinearLayoutManager.VERTICAL) {
                // Adding the translation makes the divider follow items moved by animations.
                final int bottom = bounds.bottom + Math.round(child.getTranslationY());
                // With a decorated bottom of 200 and a 2 px divider, the divider spans 198 to 200
                // across the width inside the padding.
                divider.setBounds(parent.getPaddingLeft(), bottom - divider.getIntrinsicHeight(),
                        parent.getWidth() - parent.getPaddingRight(), bottom);
            } else {
                // Mirrors the vertical case, running the divider from the top padding to the
                // bottom padding.
                final int right = bounds.right + Math.round(child.getTranslationX());
                divider.setBounds(right - divider.getIntrinsicWidth(), parent.getPaddingTop(),
                        right, parent.getHeight() - parent.getPaddingBottom());
            }
            divider.draw(canvas);
        }
    }

    private static boolean isLast(@NonNull final View view, @NonNull final RecyclerView parent, @NonNull final RecyclerView.State state) {
        // A child whose adapter position is NO_POSITION (-1) matches only when the item count is
        // 0.
        return parent.getChildAdapterPosition(view) == state.getItemCount() - 1;
    }
}
