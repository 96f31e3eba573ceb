/*
 * Draws a bitmap as a rectangle, circle or rounded rectangle by filling its bounds with a clamped
 * BitmapShader. The shape follows the radius: RECT_DRAWABLE (0) gives a plain rectangle,
 * CIRCLE_DRAWABLE (-1) uses half the width and height as radii, and any other value is the corner
 * radius. onBoundsChange keeps rect sized to the bounds for draw. The public constants are dp
 * values converted to pixels.
 */
package im.crisp.client.internal.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 *  This class provides round or rounded corners to a given image
 */
public final class RoundImageDrawable extends Drawable {

    public static final float GIF_THUMBNAIL_RADIUS = EnvironmentUtils.dpToPx(10);
    public static final float GIF_THUMBNAIL_WIDTH = EnvironmentUtils.dpToPx(64);
    public static final float GIF_THUMBNAIL_HEIGHT = EnvironmentUtils.dpToPx(54);
    public static final float GIF_MESSAGE_RADIUS = EnvironmentUtils.dpToPx(16);
    public static final float GIF_MESSAGE_WIDTH = EnvironmentUtils.dpToPx(180);
    public static final float GIF_MESSAGE_HEIGHT = EnvironmentUtils.dpToPx(100);
    public static final float PREVIEW_MESSAGE_RADIUS = EnvironmentUtils.dpToPx(16);
    public static final int PREVIEW_MESSAGE_WIDTH = (int) EnvironmentUtils.dpToPx(300);
    public static final int PREVIEW_MESSAGE_HEIGHT = (int) EnvironmentUtils.dpToPx(100);
    public static final int CIRCLE_DRAWABLE = -1;
    public static final int RECT_DRAWABLE = 0;

    // In case of a round rect the radius is defined with a value higher than 0.
    // In case of a circle the radius is CIRCLE_DRAWABLE otherwise 0 to have a rect.
    // Circle drawable exist only if width and height are the same.
    private final float radius;
    /**
     * Anchored at 0,0 rather than bounds.left/top; the shader has no matrix, so the bitmap is
     * drawn at its own pixel size from the canvas origin.
     */
    private final RectF rect = new RectF();
    private final Paint paint;

    public RoundImageDrawable(final @NonNull Bitmap image, final float radius) {
        this.radius = radius;
        // CLAMP repeats the bitmap's edge pixels when the bounds are larger than the image.
        final BitmapShader bitmapShader = new BitmapShader(image, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(bitmapShader);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        rect.set(0, 0, bounds.width(), bounds.height());
    }

    @Override
    public void draw(final @NonNull Canvas canvas) {
        if (radius == RECT_DRAWABLE) {
            canvas.drawRect(rect, paint);
        } else if (radius == CIRCLE_DRAWABLE) {
            // Radii of half the width and height give a full ellipse; for 100x100 both are 50,
            // which draws a circle.
            canvas.drawRoundRect(rect, rect.width() / 2, rect.height() / 2, paint);
        } else {
            canvas.drawRoundRect(rect, radius, radius, paint);
        }
    }

    @SuppressWarnings("unused,NullableProblems")
    @Override
    public void setAlpha(int alpha) {
        // Alpha is set on the shared paint, so it affects every later draw.
        paint.setAlpha(alpha);
    }

    @SuppressWarnings("unused,NullableProblems")
    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @SuppressWarnings({ "deprecation", "NullableProblems" })
    @Override
    public int getOpacity() {
        // Reports OPAQUE whatever alpha or shape is used.
        return PixelFormat.OPAQUE;
    }
}
