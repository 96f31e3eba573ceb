/*
 * Glide target for conversation avatars. Until a picture loads, it shows the default icon tinted
 * by role: operators get a white icon on a blue disc, others a grey icon on a light blue disc. The
 * loaded picture clears both tints and the background so the image shows unaltered. The sizes are
 * static and filled on the first construction.
 */
package im.crisp.app.utils.glide;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.facebook.shimmer.ShimmerFrameLayout;

import im.crisp.app.R;
import im.crisp.app.utils.ColorUtils;
import im.crisp.common.utils.EnvironmentUtils;
import im.crisp.common.utils.glide.AbstractTarget;

public final class ConversationAvatarTarget extends AbstractTarget {

    public static int MESSAGE_SIZE;
    public static int DETAILS_SIZE;

    private final boolean isOperator;

    public ConversationAvatarTarget(@NonNull AppCompatImageView imgView, boolean isOperator) {
        this(imgView, null, isOperator);
    }

    public ConversationAvatarTarget(@NonNull AppCompatImageView imgView, @Nullable ShimmerFrameLayout shimmerLayout, boolean isOperator) {
        super(imgView, shimmerLayout);

        // Converted from dp once; later instances keep the first context's pixel values.
        if ((MESSAGE_SIZE == 0) || (DETAILS_SIZE == 0)) {
            MESSAGE_SIZE = EnvironmentUtils.dpToPx(imgView.getContext(), 40);
            DETAILS_SIZE = EnvironmentUtils.dpToPx(imgView.getContext(), 30);
        }

        this.isOperator = isOperator;
    }

    @Override
    protected void setPlaceholder(@NonNull AppCompatImageView view) {
        Resources res = view.getResources();

        // The two flags are always complements, so each color choice depends only on isOperator.
        boolean isBlueAvatar = isOperator;
        boolean isGreyAvatar = !isBlueAvatar;

        @ColorInt final int iconColor = ColorUtils.getColor(res, isGreyAvatar
                ? R.color.secondary_grey_1
                : R.color.primary_white_1);
        @ColorInt final int background = ColorUtils.getColor(res, isBlueAvatar
                ? R.color.primary_blue_1
                : R.color.secondary_blue_5);

        view.setImageResource(R.drawable.conversation_message_avatar_default);
        // A ColorStateList whose single state set is empty matches every view state, so one color
        // applies regardless of pressed or enabled state.
        view.setImageTintList(new ColorStateList(new int[][]{new int[]{}}, new int[]{iconColor}));
        view.setBackgroundResource(R.drawable.conversation_message_avatar_background);
        view.setBackgroundTintList(new ColorStateList(new int[][]{new int[]{}}, new int[]{background}));
    }

    @Override
    protected void setResource(@NonNull AppCompatImageView view, @NonNull Drawable resource) {
        // Tints and background are cleared before the picture is set; otherwise the placeholder's
        // tint would color the photo.
        view.setBackgroundTintList(null);
        view.setBackground(null);
        view.setImageTintList(null);
        view.setImageDrawable(resource);
    }
}
