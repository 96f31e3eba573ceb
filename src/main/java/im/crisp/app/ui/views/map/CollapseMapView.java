/*
 * Adjusts a card's height and top margin from an offset passed to updateTopMargin, with pixel
 * sizes cached in static fields on first construction. As the offset grows, the height shrinks
 * from 180dp toward a floor of 42dp while the margin follows the offset one to one. Past the
 * floor, the margin moves at a fifth of the rate.
 */
package im.crisp.app.ui.views.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.card.MaterialCardView;

import im.crisp.common.utils.EnvironmentUtils;

public final class CollapseMapView extends MaterialCardView {

    private static int MAX_HEIGHT;
    private static int MIN_HEIGHT;
    private static int DIFF_HEIGHT;
    private static int MIN_MARGIN_TOP;

    public CollapseMapView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public CollapseMapView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CollapseMapView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // The values are recomputed whenever any cached value is zero, so a conversion that yields
        // 0px is retried on the next construction.
        if (MAX_HEIGHT == 0 || MIN_HEIGHT == 0 || DIFF_HEIGHT == 0 || MIN_MARGIN_TOP == 0) {
            MAX_HEIGHT = EnvironmentUtils.dpToPx(context, 180);
            MIN_HEIGHT = EnvironmentUtils.dpToPx(context, 42);
            DIFF_HEIGHT = MAX_HEIGHT - MIN_HEIGHT;
            MIN_MARGIN_TOP = EnvironmentUtils.dpToPx(context, 16);
        }
    }

    /**
     * At density 1 (max 180, min 42, diff 138, base margin 16), top 50 gives height 130 and margin
     * 66; top 200 gives height -20, clamped to 42, top becomes (200 − 138) × 0.2 = 12, and margin
     * becomes 16 + 138 + 12 = 166.
     */
    public void updateTopMargin(int top) {
        int height = MAX_HEIGHT - top;
        int margin;
        if (height > MIN_HEIGHT) {
            margin = MIN_MARGIN_TOP;
        } else {
            margin = MIN_MARGIN_TOP + DIFF_HEIGHT;
            top = (int) ((top - DIFF_HEIGHT) * 0.2f);
        }
        margin += top;
        // The parent must supply MarginLayoutParams, or this cast throws.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
        layoutParams.height = Math.max(height, MIN_HEIGHT);
        layoutParams.topMargin = margin;
        setLayoutParams(layoutParams);
    }
}
