/*
 * Glide target for the assigned-operator avatar. The placeholder and the unassigned icon are
 * loaded as drawable resources through the held RequestManager, circle-cropped at the placeholder
 * size. A loaded or directly supplied drawable first cancels any pending request on the view. The
 * sizes are static and shared by all instances. The manager is held weakly; once it is collected,
 * loads and cancels silently do nothing.
 */
package im.crisp.app.utils.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.RequestManager;
import com.facebook.shimmer.ShimmerFrameLayout;

import im.crisp.app.R;
import im.crisp.common.utils.EnvironmentUtils;
import im.crisp.common.utils.glide.AbstractTarget;

import java.lang.ref.WeakReference;

public final class AssignedAvatarTarget extends AbstractTarget {

    /**
     * 24dp in pixels, computed once from the first view's context and shared by every instance.
     */
    public static int RESOURCE_SIZE;
    private static int PLACEHOLDER_SIZE;

    private final WeakReference<RequestManager> mGlideManager;

    public AssignedAvatarTarget(@NonNull AppCompatImageView imgView, @NonNull RequestManager glideManager) {
        this(imgView, null, glideManager);
    }

    public AssignedAvatarTarget(@NonNull AppCompatImageView imgView, @Nullable ShimmerFrameLayout shimmerLayout, @NonNull RequestManager glideManager) {
        super(imgView, shimmerLayout);

        // Sizes are computed while either one is still zero, so later instances reuse the pixel
        // values from the first context's density.
        if ((RESOURCE_SIZE == 0) || (PLACEHOLDER_SIZE == 0)) {
            Context context = imgView.getContext();
            RESOURCE_SIZE = EnvironmentUtils.dpToPx(context, 24);
            PLACEHOLDER_SIZE = EnvironmentUtils.dpToPx(context, 20);
        }

        mGlideManager = new WeakReference<>(glideManager);
    }

    @Override
    protected void setPlaceholder(@NonNull AppCompatImageView view) {
        loadDrawableRes(view, R.drawable.profile_avatar_default);
    }

    @Override
    protected void setResource(@NonNull AppCompatImageView view, @NonNull Drawable resource) {
        // Clearing first stops a still-running placeholder or icon request from overwriting the
        // image just set.
        cancelPendingLoad(view);
        view.setImageDrawable(resource);
    }

    public void loadUnassigned() {
        AppCompatImageView view = mImgView.get();
        if (view != null) {
            loadDrawableRes(view, R.drawable.filter_assigned_button_unassigned);
        }
        // The shimmer is hidden even when the view has already been collected.
        hideShimmer();
    }

    public void loadDrawable(@NonNull Drawable drawable) {
        AppCompatImageView view = mImgView.get();
        if (view != null) {
            cancelPendingLoad(view);
            view.setImageDrawable(drawable);
            // Removes any background the placeholder may have left behind the supplied drawable.
            view.setBackground(null);
        }
        hideShimmer();
    }

    private void cancelPendingLoad(@NonNull AppCompatImageView view) {
        RequestManager glideManager = mGlideManager.get();
        if (glideManager != null) {
            glideManager.clear(view);
        }
    }

    private void loadDrawableRes(@NonNull AppCompatImageView view, @DrawableRes int res) {
        RequestManager glideManager = mGlideManager.get();
        if (glideManager != null) {
            glideManager
                    .load(res)
                    .circleCrop()
                    .override(PLACEHOLDER_SIZE)
                    .into(view);
        }
    }
}
