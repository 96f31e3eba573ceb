/*
 * Shows a chat row with a markdown text bubble and an optional link preview made of a title button
 * and an image card. setIsMe aligns the content, recolors the bubble and stores the text color
 * that setText later passes to setMarkdown, so setIsMe must run before setText; until then
 * textColor holds 0. setPreview resets or fills each preview part on every call, because a
 * recycled holder may still show an earlier preview.
 */
package im.crisp.client.internal.ui.adapter.messages;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

import im.crisp.client.R;
import im.crisp.client.internal.data.Preview;
import im.crisp.client.internal.utils.Theme;

final class TextMessageViewHolder extends MessageViewHolder {
    /**
     * Text message bubble container.
     */
    private final CardView textCard;
    /**
     * Text content display.
     */
    private final MaterialTextView textView;
    /**
     * Preview parts: the card holds the image and the play icon, and the title is a separate
     * button.
     */
    private final CardView previewCard;
    private final AppCompatImageView previewImg;
    private final AppCompatImageView previewPlay;
    private final MaterialButton previewTitle;

    /**
     * The text message text color.
     */
    private int textColor;

    /**
     * Constructs a new ViewHolder for a text message.
     *
     * @param itemView The root view of the message row.
     */
    TextMessageViewHolder(@NonNull View itemView) {
        super(itemView);

        textCard = itemView.findViewById(R.id.crisp_sdk_message_text_card);
        textView = itemView.findViewById(R.id.crisp_sdk_message_text_text);
        previewCard = itemView.findViewById(R.id.crisp_sdk_message_text_preview);
        previewImg = itemView.findViewById(R.id.crisp_sdk_message_text_preview_img);
        previewPlay = itemView.findViewById(R.id.crisp_sdk_message_text_preview_play);
        previewTitle = itemView.findViewById(R.id.crisp_sdk_message_text_preview_title);
    }

    @Override
    void setIsMe(boolean isMe) {
        super.setIsMe(isMe);
        // Own messages sit at the end edge and all others at the start edge.
        int gravity = isMe ? Gravity.END : Gravity.START;
        ((LinearLayoutCompat) contentStub).setGravity(gravity);
        // A recycled holder can switch between own and other messages, so the colors are set again
        // on every call.
        updateTheme(itemView.getContext(), isMe);
    }

    /**
     * Updates the text message's color scheme based on sender and bubble context.
     *
     * @param context The context used to resolve colors.
     * @param isMine  {@code true} if the message belongs to the local user.
     */
    private void updateTheme(Context context, boolean isMine) {
        // The inherited one-argument theme runs first, and the bubble and text colors below then
        // override what it set.
        updateTheme(context);
        Theme.Color themeColor = Theme.Color.getThemeColor();
        int background = themeColor.getRegular(context);
        int text = themeColor.getReverse(context);
        Resources res = context.getResources();
        int background_mine = res.getColor(R.color.crisp_sdk_chat_bubble_mine_background);
        int text_mine = res.getColor(R.color.crisp_sdk_chat_bubble_mine_foreground);
        int color = isMine ? background_mine : background;
        // Stores the chosen color for setText; for example, an own message gets the mine
        // foreground resource and any other gets the theme's reverse color.
        text = textColor = isMine ? text_mine : text;
        textCard.setCardBackgroundColor(color);
        textView.setTextColor(text);
        textView.setLinkTextColor(text);
    }

    /**
     * Sets the text message content.
     *
     * @param content The markdown-formatted message text.
     */
    void setText(String content) {
        // The same color is passed for both color arguments of setMarkdown.
        setMarkdown(textCard, textColor, textColor, textView, content);
    }

    void setPreview(Preview preview) {
        RequestManager glide = Glide.with(itemView);
        int visibility = View.GONE;

        // With no preview, every part is hidden, its listener removed and its image cleared, so
        // nothing from an earlier binding stays on screen.
        if (preview == null) {
            previewTitle.setOnClickListener(null);
            previewTitle.setVisibility(visibility);
            previewTitle.setText(null);

            previewCard.setOnClickListener(null);
            previewCard.setVisibility(visibility);

            glide.clear(itemView);
            previewImg.setImageDrawable(null);
            previewPlay.setVisibility(visibility);

            return;
        }

        Context context = itemView.getContext();
        boolean isVideo = preview.isVideo();

        // A video never shows the title button; only a non-video preview shows it, and tapping it
        // opens the preview.
        if (isVideo) {
            previewTitle.setOnClickListener(null);
            previewTitle.setVisibility(visibility);
            previewTitle.setText(null);
        } else {
            previewTitle.setText(preview.getTitle());
            previewTitle.setOnClickListener((button) -> preview.open(context));
            previewTitle.setVisibility(View.VISIBLE);
        }

        // The play icon is shown only over a video image, and tapping the card opens the preview.
        if (preview.hasImage()) {
            glide.clear(itemView);
            glide.load(preview.getImageURL().toString()).into(previewImg);
            previewPlay.setVisibility(isVideo ? View.VISIBLE : visibility);
            previewCard.setOnClickListener((button) -> preview.open(context));
            previewCard.setVisibility(View.VISIBLE);
        } else {
            // With no image, the card is hidden, its listener removed and its drawable cleared.
            glide.clear(itemView);
            previewImg.setImageDrawable(null);
            previewPlay.setVisibility(visibility);
            previewCard.setOnClickListener(null);
            previewCard.setVisibility(visibility);
        }
    }
}
