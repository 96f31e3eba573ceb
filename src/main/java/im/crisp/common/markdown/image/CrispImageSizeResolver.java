/*
 * Image size resolver that widens small images without explicit dimensions to the canvas width,
 * keeping their aspect ratio.
 */
package im.crisp.common.markdown.image;

import android.graphics.Rect;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.noties.markwon.image.ImageSize;
import io.noties.markwon.image.ImageSizeResolverDef;

public final class CrispImageSizeResolver extends ImageSizeResolverDef {

    public CrispImageSizeResolver() {
        super();
    }

    @NonNull
    @Override
    protected Rect resolveImageSize(@Nullable ImageSize imageSize, @NonNull Rect imageBounds, int canvasWidth, float textSize) {
        int imageWidth = imageBounds.width();
        // For example, a 200x100 image on an 800 px canvas scales by 4.0 to 800x400. Images with
        // explicit sizes, or already as wide as the canvas, get the default resolution.
        if (null == imageSize && imageWidth < canvasWidth) {
            int imageHeight = (int) Math.floor(imageBounds.height() * ((float) canvasWidth / (float) imageWidth));
            imageBounds = new Rect(0, 0, canvasWidth, imageHeight);
        } else {
            imageBounds = super.resolveImageSize(imageSize, imageBounds, canvasWidth, textSize);
        }
        return imageBounds;
    }
}
