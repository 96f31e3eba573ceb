package im.crisp.client.internal.utils.glide;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.res.ResourcesCompat;

import com.facebook.shimmer.ShimmerFrameLayout;

import im.crisp.client.R;
import im.crisp.common.utils.glide.AbstractTarget;

/**
 * Implementation of {@link AbstractTarget} for loading operator avatars.
 * <p>
 * This target sets a placeholder drawable for the avatar view and applies the resource once loaded.
 */
public final class AvatarTarget extends AbstractTarget {

    /**
     * Constructor without a shimmer layout to toggle during loading.
     */
    public AvatarTarget(@NonNull AppCompatImageView view) {
        super(view);
    }

    public AvatarTarget(@NonNull AppCompatImageView view, @Nullable ShimmerFrameLayout shimmer) {
        super(view, shimmer);
    }

    /**
     * Shows the bundled operator avatar drawable while the real avatar loads, so the header never
     * shows an empty image slot.
     */
    @Override
    protected void setPlaceholder(@NonNull AppCompatImageView view) {
        view.setImageDrawable(
                ResourcesCompat.getDrawable(view.getResources(), R.drawable.crisp_sdk_header_operator_avatar, null)
        );
    }

    /**
     * The loaded drawable is applied as is; a null result clears the image.
     */
    @Override
    protected void setResource(@NonNull AppCompatImageView view, @Nullable Drawable drawable) {
        view.setImageDrawable(drawable);
    }
}
