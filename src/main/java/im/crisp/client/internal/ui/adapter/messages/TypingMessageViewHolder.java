package im.crisp.client.internal.ui.adapter.messages;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import im.crisp.client.R;
import im.crisp.client.internal.utils.ColorUtils;
import im.crisp.client.internal.utils.Theme;
import im.crisp.common.utils.EnvironmentUtils;

/**
 * ViewHolder for a "typing" compose indicator in the chat timeline.
 * <p>
 * Displays animated bouncing dots to show that the operator is composing a message.
 */
final class TypingMessageViewHolder extends MessageViewHolder {
    /**
     * Shared by all instances and filled once from the first context; 0 means not yet computed.
     */
    private static int TRANSLATIONY = 0;
    private static int TYPING_MARGINTOP = 0;

    /**
     * First animated dot.
     */
    private final View dot1;

    /**
     * Second animated dot.
     */
    private final View dot2;

    /**
     * Third animated dot.
     */
    private final View dot3;

    /**
     * Vertical bounce animator for the first dot.
     */
    private ObjectAnimator dot1BounceAnim;

    /**
     * Vertical bounce animator for the second dot.
     */
    private ObjectAnimator dot2BounceAnim;

    /**
     * Vertical bounce animator for the third dot.
     */
    private ObjectAnimator dot3BounceAnim;

    /**
     * Constructs a new ViewHolder for the typing indicator.
     *
     * @param itemView The root view for the typing indicator.
     */
    TypingMessageViewHolder(@NonNull View itemView) {
        super(itemView);

        // Both dp values are negative and never convert to 0, so this runs only once per process.
        if (TRANSLATIONY == 0 || TYPING_MARGINTOP == 0) {
            Context context = itemView.getContext();
            TRANSLATIONY = EnvironmentUtils.dpToPx(context, -5);
            TYPING_MARGINTOP = EnvironmentUtils.dpToPx(context, -11);
        }

        dot1 = itemView.findViewById(R.id.crisp_sdk_compose_dot_1);
        dot2 = itemView.findViewById(R.id.crisp_sdk_compose_dot_2);
        dot3 = itemView.findViewById(R.id.crisp_sdk_compose_dot_3);
        updateTheme(itemView.getContext());
        initAnimations();
    }

    /**
     * Updates the color scheme for the typing bubble and its dots.
     *
     * @param context The context used to resolve colors.
     */
    @Override
    protected void updateTheme(Context context) {
        super.updateTheme(context);
        Theme.Color themeColor = Theme.Color.getThemeColor();
        int background = themeColor.getRegular(context);
        int foreground = themeColor.getReverse(context);
        ColorStateList dotTint = ColorUtils.getStatelessColor(foreground);
        ((CardView) contentStub).setCardBackgroundColor(background);
        dot1.setBackgroundTintList(dotTint);
        dot2.setBackgroundTintList(dotTint);
        dot3.setBackgroundTintList(dotTint);
    }

    @Override
    void updateMargins(boolean isFirst, boolean isLast) {
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        // A negative top margin pulls the indicator up toward the previous message, whatever
        // isFirst or isLast say.
        layoutParams.topMargin = TYPING_MARGINTOP;
        layoutParams.bottomMargin = LAST_MARGINBOTTOM;
        itemView.setLayoutParams(layoutParams);
        itemView.invalidate();
    }

    @Override
    void setOperatorVisibility(boolean visible) {
        // INVISIBLE keeps the avatar's space so the bubble stays aligned with operator messages.
        operatorAvatarView.setVisibility(View.INVISIBLE);
        operatorNicknameView.setVisibility(View.GONE);
    }

    /**
     * Initializes the dot animations for a "typing" effect.
     */
    private void initAnimations() {
        // Each 1.5 s cycle rests until 17%, rises to TRANSLATIONY (upward, being negative) at 42%,
        // and is back down by 67%.
        PropertyValuesHolder translationY = PropertyValuesHolder.ofKeyframe(
                "translationY",
                Keyframe.ofFloat(0f, 0f),
                Keyframe.ofFloat(0.170f, 0f),
                Keyframe.ofFloat(0.420f, TRANSLATIONY),
                Keyframe.ofFloat(0.670f, 0f),
                Keyframe.ofFloat(1f, 0f)
        );
        dot1BounceAnim = ObjectAnimator.ofPropertyValuesHolder(dot1, translationY);
        dot1BounceAnim.setDuration(1500);
        dot1BounceAnim.setRepeatCount(ValueAnimator.INFINITE);
        dot2BounceAnim = ObjectAnimator.ofPropertyValuesHolder(dot2, translationY);
        dot2BounceAnim.setDuration(1500);
        // Staggered by 250 ms per dot so the dots bounce in sequence; the delay applies only
        // before the first cycle.
        dot2BounceAnim.setStartDelay(250);
        dot2BounceAnim.setRepeatCount(ValueAnimator.INFINITE);
        dot3BounceAnim = ObjectAnimator.ofPropertyValuesHolder(dot3, translationY);
        dot3BounceAnim.setDuration(1500);
        dot3BounceAnim.setStartDelay(500);
        dot3BounceAnim.setRepeatCount(ValueAnimator.INFINITE);
    }

    /**
     * Starts the looping animation of all typing dots.
     */
    void startAnimations() {
        dot1BounceAnim.start();
        dot2BounceAnim.start();
        dot3BounceAnim.start();
    }

    /**
     * Ends all typing dot animations.
     */
    void stopAnimations() {
        // end() snaps the dots to their final keyframe, 0, so none is left raised.
        dot1BounceAnim.end();
        dot2BounceAnim.end();
        dot3BounceAnim.end();
    }
}
