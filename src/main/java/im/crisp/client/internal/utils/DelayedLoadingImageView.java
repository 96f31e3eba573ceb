/*
 * Defers fetching a remote image until the view is measured. setImageURL clears the current
 * picture, records the URL and requests a layout. Each later onMeasure asks ImageCache for a
 * preview for this view until setBitmap or setDrawable marks it loaded. Every constructor calls
 * init after super, so subclasses can override it.
 */
package im.crisp.client.internal.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import im.crisp.client.internal.cache.ImageCache;

import java.net.URL;

/**
 *  This class provides a delayed image load behaviour for custom image
 */
public class DelayedLoadingImageView extends AppCompatImageView {
    @Nullable private URL imageToLoad;
    protected boolean imageLoaded;

    public DelayedLoadingImageView(Context context) {
        super(context);
        init(context);
    }

    public DelayedLoadingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DelayedLoadingImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    protected void init(final Context context) {
        setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Measuring can run many times; until imageLoaded is set, every pass requests the load
        // again.
        if (imageToLoad != null && !imageLoaded) {
            ImageCache.getInstance().loadPreviewImage(this, imageToLoad);
        }
    }

    public final void setImageURL(final @NonNull URL imageURL) {
        // Clears the old picture so it is not shown while the new URL loads.
        setImageDrawable(null);
        imageToLoad = imageURL;
        imageLoaded = false;
        // Forces a measure pass, which is what starts the load.
        requestLayout();
    }

    public void setBitmap(final @NonNull Bitmap imageBitmap) {
        setImageBitmap(imageBitmap);
        imageLoaded = true;
    }

    public final void setDrawable(final @NonNull Drawable drawable) {
        setImageDrawable(drawable);
        imageLoaded = true;
    }
}
