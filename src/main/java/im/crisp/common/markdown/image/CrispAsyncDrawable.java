/*
 * Async image drawable that paints a loaded image clipped to rounded corners and, for video
 * images, stacks a centred play icon over it. Nothing is drawn until the loader delivers a result.
 * The radius, video flag and icon are fixed per instance by CrispImageSpanFactory.
 */
package im.crisp.common.markdown.image;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.noties.markwon.image.AsyncDrawable;
import io.noties.markwon.image.AsyncDrawableLoader;
import io.noties.markwon.image.ImageSize;
import io.noties.markwon.image.ImageSizeResolver;

/**@noinspection deprecation, unused, RedundantSuppression */
final class CrispAsyncDrawable extends AsyncDrawable {
    private final int radius;
    private final boolean isVideo;
    private final BitmapDrawable videoDrawable;

    public CrispAsyncDrawable(@NonNull String destination, @NonNull AsyncDrawableLoader loader, @NonNull ImageSizeResolver imageSizeResolver, @Nullable ImageSize imageSize, int radius, @Nullable Boolean isVideo, @Nullable BitmapDrawable videoDrawable) {
        super(destination, loader, imageSizeResolver, imageSize);
        this.radius = radius;
        // A null flag, as when the IS_VIDEO prop was never set, counts as not a video.
        this.isVideo = isVideo != null && isVideo;
        this.videoDrawable = videoDrawable;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        if (hasResult()) {
            Rect bounds = getBounds();
            Path path = new Path();
            RectF rect = new RectF(bounds.left, bounds.top, bounds.width(), bounds.height());
            path.addRoundRect(rect, radius, radius, Path.Direction.CW);
            // The clip is applied before any drawing, so the play icon is cut to the same rounded
            // corners as the image.
            canvas.clipPath(path);
            Drawable resultDrawable = getResult();
            if (isVideo) {
                // The play icon is centred within the full bounds and drawn above the image, which
                // is layer 0.
                videoDrawable.setGravity(Gravity.CENTER);
                videoDrawable.setBounds(getBounds());
                LayerDrawable layer = new LayerDrawable(new Drawable[]{resultDrawable, videoDrawable});
                // The LayerDrawable constructor makes itself the children's callback; restoring it
                // here keeps the image's invalidations reaching this drawable's host.
                resultDrawable.setCallback(getCallback());
                layer.draw(canvas);
            } else {
                resultDrawable.draw(canvas);
            }
        }
    }
}
