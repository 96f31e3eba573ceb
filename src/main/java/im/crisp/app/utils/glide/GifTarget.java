/*
 * Glide target for animated images that ties playback to the target's lifecycle. A ready drawable
 * is shown only if it is Animatable, and it starts playing at once. onStart and onStop resume and
 * pause the stored animation. The placeholder stops the current animation and drops its reference,
 * so a later onStart cannot restart a drawable that is no longer shown.
 */
package im.crisp.app.utils.glide;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.request.transition.Transition;
import com.facebook.shimmer.ShimmerFrameLayout;

import im.crisp.app.R;
import im.crisp.common.utils.glide.AbstractTarget;

public final class GifTarget extends AbstractTarget {

    private Animatable animatable;

    public GifTarget(@NonNull AppCompatImageView imgView) {
        super(imgView);
    }

    public GifTarget(@NonNull AppCompatImageView imgView, @Nullable ShimmerFrameLayout shimmerLayout) {
        super(imgView, shimmerLayout);
    }

    @Override
    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
        AppCompatImageView view = mImgView.get();

        // A drawable that is not Animatable is ignored and the placeholder stays, but the shimmer
        // is still hidden.
        if ((view != null) && (resource instanceof Animatable)) {
            setResource(view, resource);
        }

        hideShimmer();
    }

    @Override
    public void onStart() {
        super.onStart();
        startGif();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopGif();
    }

    @Override
    protected void setPlaceholder(@NonNull AppCompatImageView view) {
        // The animation is stopped before its reference is cleared; stopGif cannot reach it once
        // animatable is null.
        stopGif();
        view.setImageDrawable(null);
        view.setBackgroundResource(R.drawable.gif_placeholder);
        animatable = null;
    }

    @Override
    protected void setResource(@NonNull AppCompatImageView view, @NonNull Drawable resource) {
        view.setImageDrawable(resource);
        view.setBackground(null);
        // The cast is safe only because onResourceReady checks for Animatable before calling this
        // method.
        animatable = (Animatable) resource;
        startGif();
    }

    private void startGif() {
        if (animatable != null) animatable.start();
    }

    private void stopGif() {
        if (animatable != null) animatable.stop();
    }
}
