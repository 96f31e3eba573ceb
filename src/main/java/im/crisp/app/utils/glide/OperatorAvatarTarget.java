/*
 * Operator avatar target whose placeholder pairs a default avatar image with a default background.
 * The loaded avatar then replaces the image and removes that background. The constructor fills the
 * shared SIZE with 30 dp in pixels the first time it is zero.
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
 * CustomTarget to load operator avatars
 */
public final class OperatorAvatarTarget extends AbstractTarget {
    /**
     * Shared across instances and computed from whichever view's Context comes first.
     */
    public static int SIZE = 0;

    public OperatorAvatarTarget(@NonNull AppCompatImageView imageView) {
        this(imageView, null);
    }

    public OperatorAvatarTarget(@NonNull AppCompatImageView imageView, @Nullable ShimmerFrameLayout shimmer) {
        super(imageView, shimmer);

        if (SIZE == 0) {
            Context context = imageView.getContext();
            SIZE = EnvironmentUtils.dpToPx(context, 30);
        }
    }

    @Override
    protected void setPlaceholder(@NonNull AppCompatImageView imageView) {
        imageView.setImageResource(R.drawable.conversation_message_avatar_default);
        imageView.setBackgroundResource(R.drawable.conversation_command_operator_avatar_default_background);
    }

    @Override
    protected void setResource(@NonNull AppCompatImageView imageView, @NonNull Drawable resource) {
        imageView.setImageDrawable(resource);
        // Without this, the background drawn for the placeholder would stay behind the loaded
        // avatar.
        imageView.setBackground(null);
    }
}
