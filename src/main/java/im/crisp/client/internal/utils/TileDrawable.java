/*
 * Draws a drawable as a repeating pattern over any bounds. The constructor turns the source into a
 * bitmap once and wraps it in a BitmapShader on the paint. draw fills the whole bounds rectangle
 * with that paint, and alpha and color-filter changes go to the same paint, then trigger a redraw.
 */
package im.crisp.client.internal.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Fills its bounds with a drawable repeated as a pattern, e.g. the header background tile.
 */
public final class TileDrawable extends Drawable {

    /**
     * Anti-aliasing smooths the edges of the filled rectangle, while the shader set below supplies
     * every pixel.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TileDrawable(@NonNull Context context, @NonNull Drawable drawable, @NonNull Shader.TileMode tileMode) {
        // The same tile mode applies on both axes. For example, REPEAT tiles the bitmap across and
        // down, and MIRROR flips every other tile.
        paint.setShader(new BitmapShader(getBitmap(drawable), tileMode, tileMode));
    }

    /**
     * A bitmap drawable gives its own bitmap; any other drawable is drawn once at its intrinsic
     * size.
     */
    @NonNull
    private static Bitmap getBitmap(@NonNull Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // createBitmap throws for a width or height of 0 or less, so the source needs a positive
        // intrinsic size; drawables without one report -1.
        Bitmap bitmap = Bitmap.createBitmap(
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888
        );
        Canvas canvas = new Canvas(bitmap);
        // The bounds must cover the bitmap before draw, or the drawable would paint into its old
        // bounds rather than the full canvas.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // The shader tiles from the canvas origin, not from the corner of the bounds.
        canvas.drawRect(getBounds(), paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        // invalidateSelf asks whatever hosts the drawable to redraw it with the changed paint.
        invalidateSelf();
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // TRANSLUCENT, because the tile may contain transparent pixels and alpha can be lowered,
        // so nothing behind it may be skipped as hidden.
        return PixelFormat.TRANSLUCENT;
    }
}
