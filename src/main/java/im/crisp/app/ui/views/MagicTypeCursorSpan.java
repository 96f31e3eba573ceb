/*
 * Replaces the characters it is set on with a cursor drawable, reserving exactly the drawable's
 * intrinsic width in the line and painting it over the full line height. The alpha is fixed at
 * construction, so showing a different alpha takes a new span.
 */
package im.crisp.app.ui.views;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ReplacementSpan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Draws the typing cursor of a MagicType excerpt in place of the character it covers, with the
 * given alpha (0 to 1) so that the cursor can blink.
 */
public final class MagicTypeCursorSpan extends ReplacementSpan {

    private final Drawable cursorDrawable;

    private final float alpha;

    public MagicTypeCursorSpan(@NonNull Drawable cursorDrawable, float alpha) {
        this.cursorDrawable = cursorDrawable;
        this.alpha = alpha;
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, @Nullable Paint.FontMetricsInt fm) {
        // The reserved width ignores the covered text; fm is left untouched, so the line keeps the
        // height of the surrounding text.
        return cursorDrawable.getIntrinsicWidth();
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
                     @NonNull Paint paint) {
        // The cursor spans the whole line height.
        cursorDrawable.setBounds((int) x, top, (int) x + cursorDrawable.getIntrinsicWidth(), bottom);
        // Maps the 0-to-1 alpha to the drawable's 0-255 range: 0.5 gives Math.round(127.5) = 128.
        cursorDrawable.setAlpha(Math.round(alpha * 255f));
        cursorDrawable.draw(canvas);
    }
}
