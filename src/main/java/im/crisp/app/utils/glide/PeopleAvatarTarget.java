/*
 * People avatar target that shows a default profile image while loading and the loaded drawable
 * afterwards. The first instance also sets a shared SIZE to 58 dp in pixels.
 */
package im.crisp.app.utils.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.facebook.shimmer.ShimmerFrameLayout;

import im.crisp.app.R;
import im.crisp.common.utils.EnvironmentUtils;
import im.crisp.common.utils.glide.AbstractTarget;

/**
 * CustomTarget to load people avatars
 */
public final class PeopleAvatarTarget extends AbstractTarget {
    /**
     * Stays zero until an instance is constructed, so read it only after that.
     */
    public static int SIZE = 0;

    public PeopleAvatarTarget(@NonNull AppCompatImageView imageView) {
        this(imageView, null);
    }

    public PeopleAvatarTarget(@NonNull AppCompatImageView imageView, @Nullable ShimmerFrameLayout shimmer) {
        super(imageView, shimmer);

        if (SIZE == 0) {
            Context context = imageView.getContext();
            SIZE = EnvironmentUtils.dpToPx(context, 58);
        }
    }

    @Override
    protected void setPlaceholder(@NonNull AppCompatImageView imageView) {
        imageView.setImageResource(R.drawable.profile_avatar_default);
    }

    @Override
    protected void setResource(@NonNull AppCompatImageView imageView, @NonNull Drawable resource) {
        // Nothing else needs resetting, as the placeholder only changes the image.
        imageView.setImageDrawable(resource);
    }
}
