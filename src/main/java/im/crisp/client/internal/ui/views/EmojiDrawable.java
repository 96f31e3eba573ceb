/*
 * Draws one emoji string as a Drawable sized to its text, so it can sit where a view expects an
 * image. The paint comes from a TextView, either as a copy of that view's paint or as a new bold
 * 14sp paint, and the size is measured once at construction. Alpha and color filter changes go
 * only to this separate paint and leave the TextView's own paint untouched.
 */
package im.crisp.client.internal.ui.views;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class EmojiDrawable extends Drawable {

    @NonNull
    private final String emoji;
    @NonNull
    private final Paint textPaint;
    @NonNull
    private final Paint emojiPaint;

    private int intrinsicWidth;
    private int intrinsicHeight;

    public EmojiDrawable(@NonNull String emoji, @NonNull TextView textView) {
        this(emoji, textView, true);
    }

    /**
     * With copyPaint false the emoji ignores the TextView's size and typeface; at a display scale
     * of 2, 14sp gives a text size of 28px.
     */
    public EmojiDrawable(@NonNull String emoji, @NonNull TextView textView, boolean copyPaint) {
        this.emoji = emoji;
        this.textPaint = textView.getPaint();
        if (copyPaint) {
            this.emojiPaint = new Paint(textPaint);
        } else {
            Paint paint = new Paint();
            paint.setTextSize(
                    TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_SP,
                            14, // specified size
                            textView.getResources().getDisplayMetrics()
                    )
            );
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            emojiPaint = paint;
        }
        setBounds();
    }

    private void setBounds() {
        // Width is the measured advance rounded up, so 20.3px becomes 21.
        intrinsicWidth = (int) Math.ceil(emojiPaint.measureText(emoji, 0, emoji.length()));
        // Passing null returns the font's recommended line spacing, which is used as the height.
        intrinsicHeight = emojiPaint.getFontMetricsInt(null);
        setBounds(0, 0, intrinsicWidth, intrinsicHeight);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // The baseline sits the text view paint's descent above the bottom edge, which leaves room
        // for the parts of glyphs that fall below the baseline.
        canvas.drawText(emoji, 0, getBounds().bottom - textPaint.descent(), emojiPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        emojiPaint.setAlpha(alpha);
    }

    @Override
    public int getAlpha() {
        return emojiPaint.getAlpha();
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        emojiPaint.setColorFilter(colorFilter);
    }

    @Nullable
    @Override
    public ColorFilter getColorFilter() {
        return emojiPaint.getColorFilter();
    }

    @Override
    public int getIntrinsicWidth() {
        return intrinsicWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return intrinsicHeight;
    }

    @Override
    public int getOpacity() {
        // Opacity follows only the paint alpha: 0 is transparent, 255 is opaque, and any value
        // between is translucent.
        switch (emojiPaint.getAlpha()) {
            case 0:
                return PixelFormat.TRANSPARENT;
            case 255:
                return PixelFormat.OPAQUE;
            default:
                return PixelFormat.TRANSLUCENT;
        }
    }

}
