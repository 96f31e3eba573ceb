/*
 * Glide target that shows a loaded Drawable in an image view and can drive a shimmer loading
 * effect around the load. Both views are held weakly and re-read on each callback, so any step is
 * skipped once its view has been collected. Before a load, loadPlaceholder sets the subclass
 * placeholder and starts the shimmer. On success the subclass setResource shows the image. On
 * clear or failure the placeholder is shown again, and the shimmer is hidden in every case.
 */
package im.crisp.common.utils.glide;

import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.facebook.shimmer.ShimmerFrameLayout;

import im.crisp.common.utils.ImageUtils;

import java.lang.ref.WeakReference;

public abstract class AbstractTarget extends CustomTarget<Drawable> {

    protected final WeakReference<AppCompatImageView> mImgView;
    protected final WeakReference<ShimmerFrameLayout> mShimmerLayout;

    public AbstractTarget(AppCompatImageView imgView) {
        // The shimmer reference then wraps null, so showShimmer and hideShimmer do nothing for
        // this target.
        this(imgView, null);
    }

    public AbstractTarget(AppCompatImageView imgView, ShimmerFrameLayout shimmerLayout) {
        mImgView = new WeakReference<>(imgView);
        mShimmerLayout = new WeakReference<>(shimmerLayout);
    }

    @Override
    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
        AppCompatImageView imgView = mImgView.get();
        // The image is set only when the view still exists and ImageUtils.isValidResource accepts
        // the drawable.
        if (imgView != null && ImageUtils.isValidResource(resource)) {
            setResource(imgView, resource);
        }
        // Runs even when the image was skipped, so the loading effect never stays on after a
        // finished load.
        hideShimmer();
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
        applyPlaceholder();
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        applyPlaceholder();
    }

    public final void loadPlaceholder() {
        loadPlaceholder(true);
    }

    private void loadPlaceholder(boolean showShimmer) {
        AppCompatImageView imgView = mImgView.get();
        if (imgView != null) {
            setPlaceholder(imgView);
            if (showShimmer) showShimmer();
        }
    }

    public final void applyPlaceholder() {
        // Passing false keeps the shimmer from starting, so clear and failure end with the
        // placeholder and no loading effect.
        loadPlaceholder(false);
        hideShimmer();
    }

    protected void showShimmer() {
        ShimmerFrameLayout shimmerLayout = mShimmerLayout.get();
        if (shimmerLayout != null) {
            shimmerLayout.showShimmer(true);
        }
    }

    protected void hideShimmer() {
        ShimmerFrameLayout shimmerLayout = mShimmerLayout.get();
        if (shimmerLayout != null) {
            shimmerLayout.hideShimmer();
        }
    }

    protected abstract void setPlaceholder(AppCompatImageView imageView);

    protected abstract void setResource(AppCompatImageView imageView, Drawable resource);
}
