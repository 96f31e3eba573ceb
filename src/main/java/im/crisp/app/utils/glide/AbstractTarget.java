package im.crisp.app.utils.glide;

import android.graphics.drawable.Drawable;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.lang.ref.WeakReference;

/**
 * Glide target that shows a drawable in an image view and toggles an optional shimmer layout while
 * loading; subclasses decide how the resource and the placeholder are applied.
 */
public abstract class AbstractTarget extends CustomTarget<Drawable> {

    /**
     * Views are held weakly so a pending load does not keep a destroyed view alive; every use must
     * handle a cleared reference.
     */
    protected final WeakReference<AppCompatImageView> mImgView;
    protected final WeakReference<ShimmerFrameLayout> mShimmerLayout;

    public AbstractTarget(AppCompatImageView imgView) {
        // Without a shimmer layout the reference holds null, so the shimmer calls do nothing.
        this(imgView, null);
    }

    public AbstractTarget(AppCompatImageView imgView, ShimmerFrameLayout shimmerLayout) {
        mImgView = new WeakReference<>(imgView);
        mShimmerLayout = new WeakReference<>(shimmerLayout);
    }

    @Override
    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
        // The view may have been collected by the time the load finishes, in which case only the
        // shimmer is hidden.
        AppCompatImageView imgView = mImgView.get();
        // Resources rejected by isValidResource leave the current content in place, yet the
        // shimmer is still hidden so it never keeps running.
        if (imgView != null && CrispGlideModule.isValidResource(resource)) {
            setResource(imgView, resource);
        }
        hideShimmer();
    }

    /**
     * Subclasses overriding this must call super so the placeholder is applied and the shimmer
     * stopped.
     */
    @Override
    @CallSuper
    public void onLoadCleared(@Nullable Drawable placeholder) {
        applyPlaceholder();
    }

    @CallSuper
    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        applyPlaceholder();
    }

    /**
     * Loads the placeholder and displays the shimmer loading effect.
     */
    public final void loadPlaceholder() {
        loadPlaceholder(true);
    }

    /**
     * The placeholder is only set, and the shimmer only shown, when the view is still alive.
     */
    private void loadPlaceholder(boolean showShimmer) {
        AppCompatImageView imgView = mImgView.get();
        if (imgView != null) {
            setPlaceholder(imgView);
            if (showShimmer) {
                // Display shimmer loading effect.
                showShimmer();
            }
        }
    }

    /**
     * Used after a clear or a failure: shows the placeholder without the loading effect, and hides
     * the shimmer even when the view is gone.
     */
    public final void applyPlaceholder() {
        loadPlaceholder(false);
        // Keep shimmer loading effect disabled.
        hideShimmer();
    }

    /**
     * Set {@link AppCompatImageView} source to the valid {@code resource}.
     *
     * @param imgView
     *            Widget that should load the image.
     * @param resource
     *            Resource to be loaded.
     */
    protected abstract void setResource(AppCompatImageView imgView, Drawable resource);

    /**
     * Set {@link AppCompatImageView} to "No image placeholder" or set it transparent
     * if it has already one.
     *
     * @param imgView
     *            Widget that should load the placeholder.
     */
    protected abstract void setPlaceholder(AppCompatImageView imgView);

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
}
