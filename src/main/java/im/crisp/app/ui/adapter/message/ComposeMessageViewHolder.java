/*
 * Shows the typing state of the conversation's other side. With an excerpt of what is being typed,
 * it shows that text ending in a blinking cursor; without one, it shows three bouncing dots.
 * setCompose picks the mode, and startAnimations runs the matching animation while ending the
 * other; stopAnimations ends both. setIsOperator recolours the card, text, cursor and dots for the
 * operator or visitor side. The cursor is a MagicTypeCursorSpan on the excerpt's last character,
 * re-applied on each frame of a target-less alpha animator.
 */
package im.crisp.app.ui.adapter.message;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;

import com.google.android.material.textview.MaterialTextView;

import im.crisp.app.R;
import im.crisp.app.network.serial.data.conversation.CrispAPIConversationCompose;
import im.crisp.app.ui.views.MagicTypeCursorSpan;
import im.crisp.app.utils.ColorUtils;
import im.crisp.common.utils.EnvironmentUtils;

final class ComposeMessageViewHolder extends MessageViewHolder {

    private final View composeDot1;
    private final View composeDot2;
    private final View composeDot3;
    private final LinearLayoutCompat compose;

    private final MaterialTextView excerptTextView;
    /**
     * The excerpt plus one trailing space that carries the cursor span. It is null in dots mode,
     * which makes cursor frames leave the text alone.
     */
    private SpannableStringBuilder excerpt;
    /**
     * One drawable shared by every cursor span of this holder, so the tint set in setIsOperator
     * applies to each frame.
     */
    private final Drawable excerptCursorDrawable;

    private ObjectAnimator composeDot1Anim;
    private ObjectAnimator composeDot2Anim;
    private ObjectAnimator composeDot3Anim;
    private ValueAnimator excerptCursorAnim;

    /**
     * Dot bounce height in pixels: -5 dp, converted once from the first holder's context and
     * shared by all holders. 0 means not yet computed.
     */
    private static int COMPOSE_DOT_TRANSLATION_VALUE;

    ComposeMessageViewHolder(@NonNull View itemView) {
        super(itemView);
        // Must run before initAnimations, which builds this value into the keyframes.
        if (COMPOSE_DOT_TRANSLATION_VALUE == 0) {
            COMPOSE_DOT_TRANSLATION_VALUE = EnvironmentUtils.dpToPx(itemView.getContext(), -5);
        }

        excerptTextView = itemView.findViewById(R.id.excerpt);
        compose = itemView.findViewById(R.id.compose);
        composeDot1 = itemView.findViewById(R.id.compose_dot_1);
        composeDot2 = itemView.findViewById(R.id.compose_dot_2);
        composeDot3 = itemView.findViewById(R.id.compose_dot_3);

        excerptCursorDrawable = AppCompatResources.getDrawable(itemView.getContext(), R.drawable.magictype_cursor);

        initAnimations();
    }

    @Override
    void setOnClickListener(View.OnClickListener listener) {
        // Do nothing
    }

    @Override
    void setOnLongClickListener(View.OnLongClickListener listener) {
        // Do nothing
    }

    @Override
    void setIsOperator(boolean isOperator) {
        super.setIsOperator(isOperator);
        Resources resources = itemView.getContext().getResources();
        // Expects the content stub of this layout to be a CardView.
        CardView composeCard = (CardView) contentStub;

        composeCard.setCardBackgroundColor(isOperator
                ? ColorUtils.getColor(resources, R.color.primary_blue_1_alpha75)
                : ColorUtils.getColor(resources, R.color.secondary_grey_4));

        int composeTextAndDotsColor = isOperator ? Color.WHITE : ColorUtils.getColor(resources, R.color.secondary_black_2);

        // An empty state set matches every state, so the dots take this single colour whatever
        // state they are in.
        ColorStateList composeDotsTintList = new ColorStateList(
                new int[][]{new int[]{}},
                new int[]{composeTextAndDotsColor}
        );

        excerptTextView.setTextColor(composeTextAndDotsColor);
        excerptCursorDrawable.setTint(composeTextAndDotsColor);
        composeDot1.setBackgroundTintList(composeDotsTintList);
        composeDot2.setBackgroundTintList(composeDotsTintList);
        composeDot3.setBackgroundTintList(composeDotsTintList);
    }

    void setCompose(CrispAPIConversationCompose.Visitor compose) {
        String composeExcerpt = compose.getExcerpt();
        if (composeExcerpt != null) {
            // The extra space gives the cursor a character to sit on. For example, "hi" becomes
            // "hi " with the span over indices 2 to 3.
            excerpt = new SpannableStringBuilder(composeExcerpt + " ");
            // Full alpha shows the cursor at once, before the blink animation starts.
            updateExcerptCursorSpan(1.0f);
            this.compose.setVisibility(View.GONE);
            excerptTextView.setVisibility(View.VISIBLE);
        } else {
            excerpt = null;
            excerptTextView.setVisibility(View.GONE);
            this.compose.setVisibility(View.VISIBLE);
        }
    }

    private void updateExcerptCursorSpan(float alpha) {
        if (excerpt != null) {
            int excerptLength = excerpt.length();
            MagicTypeCursorSpan excerptCursorSpan = new MagicTypeCursorSpan(excerptCursorDrawable, alpha);
            // The span covers only the trailing space, from excerptLength - 1 to excerptLength.
            excerpt.setSpan(excerptCursorSpan, excerptLength - 1, excerptLength, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // Setting the text again makes the view redraw with the new cursor alpha.
            excerptTextView.setText(excerpt);
        }
    }

    void initAnimations() {
        // Each dot rests for the first half of the cycle, rises to the bounce height at three
        // quarters, and is back at 0 by the end.
        Keyframe keyframe1 = Keyframe.ofFloat(0f, 0f);
        Keyframe keyframe2 = Keyframe.ofFloat(0.5f, 0f);
        Keyframe keyframe3 = Keyframe.ofFloat(0.75f, COMPOSE_DOT_TRANSLATION_VALUE);
        Keyframe keyframe4 = Keyframe.ofFloat(1f, 0f);

        final PropertyValuesHolder composeDotTranslationHolder = PropertyValuesHolder.ofKeyframe("translationY",
                keyframe1, keyframe2, keyframe3, keyframe4);

        composeDot1Anim = ObjectAnimator.ofPropertyValuesHolder(composeDot1, composeDotTranslationHolder);
        composeDot1Anim.setDuration(1500);
        composeDot1Anim.setRepeatCount(ValueAnimator.INFINITE);
        composeDot2Anim = ObjectAnimator.ofPropertyValuesHolder(composeDot2, composeDotTranslationHolder);
        composeDot2Anim.setDuration(1500);
        // Start delays of 0, 250 and 500 ms offset the three dots into a wave; the delay applies
        // once per start call.
        composeDot2Anim.setStartDelay(250);
        composeDot2Anim.setRepeatCount(ValueAnimator.INFINITE);
        composeDot3Anim = ObjectAnimator.ofPropertyValuesHolder(composeDot3, composeDotTranslationHolder);
        composeDot3Anim.setDuration(1500);
        composeDot3Anim.setStartDelay(500);
        composeDot3Anim.setRepeatCount(ValueAnimator.INFINITE);

        // The cursor alpha goes from 1 to 0 at mid-cycle and back to 1, one blink per second.
        Keyframe keyframe5 = Keyframe.ofFloat(0f, 1f);
        Keyframe keyframe6 = Keyframe.ofFloat(0.5f, 0f);
        Keyframe keyframe7 = Keyframe.ofFloat(1f, 1f);

        // Target-less animator: the cursor alpha is read back in the update listener
        final PropertyValuesHolder excerptAlphaHolder = PropertyValuesHolder.ofKeyframe("alpha", keyframe5, keyframe6, keyframe7);
        excerptCursorAnim = ObjectAnimator.ofPropertyValuesHolder(excerptAlphaHolder);
        excerptCursorAnim.setDuration(1000);
        excerptCursorAnim.setRepeatCount(ValueAnimator.INFINITE);
        // Each frame re-applies the span at the current alpha; this does nothing while no excerpt
        // is set.
        excerptCursorAnim.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            updateExcerptCursorSpan(value);
        });
    }

    /**
     * Ends the other mode's animation before starting this mode's, so only one runs at a time.
     */
    public void startAnimations() {
        if (excerpt != null) {
            stopComposeAnimation();
            startExcerptCursorAnimation();
        } else {
            stopExcerptCursorAnimation();
            startComposeAnimation();
        }
    }

    public void stopAnimations() {
        stopComposeAnimation();
        stopExcerptCursorAnimation();
    }

    void startComposeAnimation() {
        composeDot1Anim.start();
        composeDot2Anim.start();
        composeDot3Anim.start();
    }

    void stopComposeAnimation() {
        // end() jumps to the final keyframe, which puts each dot back at translation 0.
        composeDot1Anim.end();
        composeDot2Anim.end();
        composeDot3Anim.end();
    }

    void startExcerptCursorAnimation() {
        excerptCursorAnim.start();
    }

    void stopExcerptCursorAnimation() {
        // end() delivers the final alpha of 1, so the cursor is left fully visible.
        excerptCursorAnim.end();
    }

}
