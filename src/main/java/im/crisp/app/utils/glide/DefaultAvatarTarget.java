/*
 * Glide target for general avatars. It shows a default icon over a default background while
 * loading or on failure, then replaces both with the loaded picture. The three size fields are
 * static, converted from dp on the first construction and shared by all instances.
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

public final class DefaultAvatarTarget extends AbstractTarget {

    public static int VISITOR_SIZE;
    public static int OPERATOR_COMPOSE_SIZE;
    public static int PEOPLE_SIZE;

    public DefaultAvatarTarget(@NonNull AppCompatImageView imgView) {
        this(imgView, null);
    }

    public DefaultAvatarTarget(@NonNull AppCompatImageView imgView, @Nullable ShimmerFrameLayout shimmerLayout) {
        super(imgView, shimmerLayout);

        // All three sizes are filled together from the first view's context while any of them is
        // still zero.
        if ((VISITOR_SIZE == 0) || (OPERATOR_COMPOSE_SIZE == 0) || (PEOPLE_SIZE == 0)) {
            Context context = imgView.getContext();
            VISITOR_SIZE = EnvironmentUtils.dpToPx(context, 58);
            OPERATOR_COMPOSE_SIZE = EnvironmentUtils.dpToPx(context, 16);
            PEOPLE_SIZE = EnvironmentUtils.dpToPx(context, 22);
        }
    }

    @Override
    protected void setPlaceholder(@NonNull AppCompatImageView view) {
        view.setImageResource(R.drawable.profile_avatar_default);
        // Image and background are set as a pair here; setResource clears the background when a
        // real picture arrives.
        view.setBackgroundResource(R.drawable.avatar_default_background);
    }

    @Override
    protected void setResource(@NonNull AppCompatImageView view, @NonNull Drawable resource) {
        view.setImageDrawable(resource);
        view.setBackground(null);
    }

    /**
     * Empties the image but keeps the default background, unlike the placeholder, which also shows
     * the icon. No Glide request is cancelled here.
     */
    public void clear() {
        AppCompatImageView view = mImgView.get();
        if (view != null) {
            view.setImageDrawable(null);
            view.setBackgroundResource(R.drawable.avatar_default_background);
        }
    }
}
