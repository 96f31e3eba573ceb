package im.crisp.client.internal.utils.glide;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.facebook.shimmer.ShimmerFrameLayout;

import im.crisp.client.internal.ui.adapter.gallery.GalleryPage;
import im.crisp.common.utils.glide.AbstractTarget;

/**
 * Implementation of {@link AbstractTarget} for loading gallery images.
 * <p>
 * This target sets a placeholder (null by default) and updates either a {@link GalleryPage} or
 * any {@link AppCompatImageView} with the loaded Bitmap or Drawable.
 */
public final class GalleryTarget extends AbstractTarget {

    /**
     * Constructor without a shimmer layout to toggle during loading.
     */
    public GalleryTarget(@NonNull AppCompatImageView view) {
        super(view);
    }

    public GalleryTarget(@NonNull AppCompatImageView view, @Nullable ShimmerFrameLayout shimmer) {
        super(view, shimmer);
    }

    /**
     * Clears the view instead of showing a placeholder, so a recycled view does not keep showing
     * the previous image.
     */
    @Override
    protected void setPlaceholder(@NonNull AppCompatImageView view) {
        view.setImageDrawable(null);
    }

    @Override
    protected void setResource(@NonNull AppCompatImageView view, @Nullable Drawable drawable) {
        // Gallery pages take bitmaps directly when the result wraps one, and take the raw drawable
        // otherwise, for example animated or vector results.
        if (view instanceof GalleryPage) {
            if (drawable instanceof BitmapDrawable) {
                ((GalleryPage) view).setBitmap(((BitmapDrawable) drawable).getBitmap());
            }
            else {
                ((GalleryPage) view).setDrawable(drawable);
            }
        }
        else {
            // Any other image view just receives the drawable, null included.
            view.setImageDrawable(drawable);
        }
    }
}
