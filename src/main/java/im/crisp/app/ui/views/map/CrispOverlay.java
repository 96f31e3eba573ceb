/*
 * Tints the map by filling the whole intrinsic screen rectangle with a single colour on each draw,
 * and draws nothing while disabled.
 */
package im.crisp.app.ui.views.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import androidx.annotation.NonNull;

import im.crisp.app.R;
import im.crisp.app.utils.ColorUtils;

import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Overlay;

public class CrispOverlay extends Overlay {

    /**
     * The colour is resolved once in the constructor, so the overlay must be rebuilt to pick up a
     * different colour resource.
     */
    private final Paint mPaint;

    public CrispOverlay(@NonNull Context context) {
        super();
        this.mPaint = new Paint();
        this.mPaint.setColor(ColorUtils.getColor(context.getResources(), R.color.primary_blue_1_alpha70));
    }

    @Override
    public void draw(Canvas canvas, Projection projection) {
        if (!isEnabled()) {
            return;
        }

        final Rect pScreenRect = projection.getIntrinsicScreenRect();
        drawOver(canvas, pScreenRect);
    }

    private void drawOver(Canvas c, Rect pScreenRect) {
        c.drawRect(pScreenRect, this.mPaint);
    }
}
