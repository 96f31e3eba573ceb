/*
 * Binds one operator row: an avatar loaded through Glide into a target that wraps the image and
 * its shimmer view, plus the nickname. setOperator fills everything, while updateOperator redraws
 * only the parts flagged in the adapter's change bitmask. Each bind rebinds the click listener, so
 * a tap posts a MentionedOperatorSelectedEvent for the operator now shown.
 */
package im.crisp.app.ui.adapter.commands.operators;

import android.view.View;

import com.bumptech.glide.RequestManager;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.textview.MaterialTextView;

import im.crisp.app.R;
import im.crisp.app.network.bus.commands.MentionedOperatorSelectedEvent;
import im.crisp.app.network.serial.data.CrispAPIOperatorData;
import im.crisp.app.ui.adapter.commands.CommandViewHolder;
import im.crisp.app.utils.glide.OperatorAvatarTarget;
import im.crisp.common.utils.ImageUtils;

import org.greenrobot.eventbus.EventBus;

public final class OperatorViewHolder extends CommandViewHolder {
    private final OperatorAvatarTarget avatarTarget;
    private final MaterialTextView nickname;

    OperatorViewHolder(View view) {
        super(view);

        ShapeableImageView avatarImage = view.findViewById(R.id.operator_avatar);
        ShimmerFrameLayout avatarShimmer = view.findViewById(R.id.operator_shimmer);

        // The target is built once per holder and reused, which lets updateAvatar cancel the
        // previous load by clearing that same target.
        avatarTarget = new OperatorAvatarTarget(avatarImage, avatarShimmer);
        nickname = view.findViewById(R.id.operator_nickname);
    }

    void setOperator(CrispAPIOperatorData operator, RequestManager glideManager) {
        updateListener(operator);
        updateSelected(operator);
        updateAvatar(operator, glideManager);
        updateNickname(operator);
    }

    /**
     * These bits differ from the article rows: 1 selected, 2 avatar, 4 nickname. For example,
     * changes = 5 updates the selection and nickname but keeps the avatar.
     */
    void updateOperator(CrispAPIOperatorData operator, RequestManager glideManager, int changes) {
        updateListener(operator);
        boolean hasSelectedChanged = ((changes & 1) > 0);
        boolean hasAvatarChanged = ((changes & 2) > 0);
        boolean hasNicknameChanged = ((changes & 4) > 0);

        if (hasSelectedChanged) {
            updateSelected(operator);
        }
        if (hasAvatarChanged) {
            updateAvatar(operator, glideManager);
        }
        if (hasNicknameChanged) {
            updateNickname(operator);
        }
    }

    private void updateListener(CrispAPIOperatorData selected) {
        itemView.setOnClickListener(v -> EventBus.getDefault().post(new MentionedOperatorSelectedEvent(selected)));
    }

    private void updateSelected(CrispAPIOperatorData operator) {
        itemView.setSelected(operator.isSelected());
    }

    /**
     * Clearing first cancels a load started for the row's previous operator so it cannot land
     * after the new one. The placeholder then covers the gap until the new image arrives.
     */
    private void updateAvatar(CrispAPIOperatorData operator, RequestManager glideManager) {
        glideManager.clear(avatarTarget);
        avatarTarget.loadPlaceholder();

        String url = ImageUtils.urlFor(ImageUtils.Type.OPERATOR, operator.getUserId(), operator.getAvatar(), OperatorAvatarTarget.SIZE);
        glideManager.load(url).into(avatarTarget);
    }

    private void updateNickname(CrispAPIOperatorData operator) {
        nickname.setText(operator.getNickname());
    }
}
