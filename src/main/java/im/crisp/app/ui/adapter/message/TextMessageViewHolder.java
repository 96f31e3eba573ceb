/*
 * Binds a chat bubble that shows text, an optional link preview, or a file. setIsOperator picks
 * the card background and the text and link colours, and gives the preview button colours opposite
 * to the bubble's. setText reads those cached colours when it passes the text to setMarkdown, so
 * setIsOperator has to run before it. setPreview either clears every preview view or shows a title
 * button and, when there is an image, loads it through Glide into an ImageTarget. setFile reuses
 * the same title button as an open-file control.
 */
package im.crisp.app.ui.adapter.message;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.Layout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;

import com.bumptech.glide.RequestManager;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.textview.MaterialTextView;

import im.crisp.app.R;
import im.crisp.app.network.serial.data.message.CrispAPIMessagePreview;
import im.crisp.app.network.serial.data.message.content.CrispAPIMessageFileContent;
import im.crisp.app.utils.ColorUtils;
import im.crisp.app.utils.glide.ImageTarget;
import im.crisp.common.utils.EnvironmentUtils;
import im.crisp.common.utils.ImageUtils;

final class TextMessageViewHolder extends MessageViewHolder {
    @NonNull
    private final MaterialTextView textView;
    @NonNull
    private final ShimmerFrameLayout previewEmbed;
    @NonNull
    private final ShapeableImageView previewEmbedImage;
    @NonNull
    private final ShapeableImageView previewEmbedOverlay;
    @NonNull
    private final AppCompatImageView previewEmbedPlay;
    @NonNull
    private final MaterialButton previewTitle;

    /**
     * Both colours are cached here by setIsOperator and read by setText; until setIsOperator runs
     * they are 0.
     */
    private int textColor;
    private int linkTextColor;
    /**
     * Keeps the current Glide target so a rebind can clear its request before starting a new load
     * into the same image view.
     */
    private @Nullable ImageTarget previewEmbedLoader;

    TextMessageViewHolder(@NonNull View itemView) {
        super(itemView);

        this.textView = itemView.findViewById(R.id.text_message);
        this.previewEmbed = itemView.findViewById(R.id.preview_embed);
        this.previewEmbedImage = itemView.findViewById(R.id.preview_embed_image);
        this.previewEmbedOverlay = itemView.findViewById(R.id.preview_embed_overlay);
        this.previewEmbedPlay = itemView.findViewById(R.id.preview_embed_play);
        this.previewTitle = itemView.findViewById(R.id.preview_title);
    }

    /**
     * Long presses are wired on the text, the image overlay and the title button, since these are
     * the views that cover the bubble.
     */
    @Override
    void setOnLongClickListener(@Nullable View.OnLongClickListener l) {
        this.textView.setOnLongClickListener(l);
        this.previewEmbedOverlay.setOnLongClickListener(l);
        this.previewTitle.setOnLongClickListener(l);
    }

    /**
     * This bubble takes no tap action; links and previews set their own click handlers.
     */
    @Override
    void setOnClickListener(@Nullable View.OnClickListener l) {

    }

    @Override
    void setIsOperator(boolean isOperator) {
        super.setIsOperator(isOperator);

        final Context context = this.itemView.getContext();
        final Resources resources = context.getResources();

        ((CardView) this.contentStub).setCardBackgroundColor(isOperator ? ColorUtils.getColor(resources, R.color.primary_blue_1) : ColorUtils.getColor(resources, R.color.secondary_grey_4));

        this.textColor = isOperator ? Color.WHITE : ColorUtils.getColor(resources, R.color.secondary_black_2);
        this.linkTextColor = isOperator ? Color.WHITE : ColorUtils.getColor(resources, R.color.primary_blue_1_alpha90);
        this.textView.setTextColor(this.textColor);
        this.textView.setLinkTextColor(this.linkTextColor);

        // The button uses the opposite scheme to the bubble: on an operator bubble it has black
        // text and icon on white, otherwise white on black.
        final int controlColor = isOperator ? Color.BLACK : Color.WHITE;
        this.previewTitle.setTextColor(controlColor);
        // A ColorStateList whose only state set is empty matches every state, so the icon tint
        // stays the same whether the button is pressed or disabled.
        this.previewTitle.setIconTint(new ColorStateList(new int[][]{new int[]{}}, new int[]{controlColor}));
        this.previewTitle.setBackgroundColor(isOperator ? Color.WHITE : Color.BLACK);

        final int rippleColor = isOperator ? ColorUtils.getColor(resources, R.color.button_light_pressed_focused) : ColorUtils.getColor(resources, R.color.button_dark_pressed_focused);
        this.previewTitle.setRippleColor(new ColorStateList(new int[][]{new int[]{}}, new int[]{rippleColor}));
    }

    void setText(@Nullable String text) {
        setText(text, Gravity.START, View.TEXT_ALIGNMENT_VIEW_START);
    }

    void setText(@Nullable String text, int gravity, int textAlignment) {
        // The cast assumes the parent is a LinearLayoutCompat. The layout gravity places the view
        // within its parent, while textAlignment aligns the text inside the view.
        final LinearLayoutCompat.LayoutParams params = (LinearLayoutCompat.LayoutParams) this.textView.getLayoutParams();
        params.gravity = gravity;
        this.textView.setLayoutParams(params);
        this.textView.setTextAlignment(textAlignment);
        setMarkdown(this.contentStub, this.textColor, this.linkTextColor, this.textView, text);
    }

    void setPreview(@Nullable CrispAPIMessagePreview preview, RequestManager glide) {
        // A null preview resets every preview view, and a minimum width of 0 lets the bubble
        // shrink to fit the text alone.
        if (preview == null) {
            // No preview, reset.
            hidePreviewImage();

            this.previewTitle.setOnClickListener(null);
            this.previewTitle.setVisibility(View.GONE);
            this.previewTitle.setText(null);

            this.textView.setMinWidth(0);
        } else {
            // Bind preview.
            final Context context = this.itemView.getContext();

            // Setup preview title/link.
            this.previewTitle.setLayoutParams(new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The icon is cleared because setFile may have set the file icon on this recycled
            // holder.
            this.previewTitle.setIcon(null);
            this.previewTitle.setText(preview.getTitle());
            this.previewTitle.setGravity(Gravity.CENTER);
            // This is a one-shot check after the next layout: if the first line of the title is
            // ellipsized, the title switches from centred to start alignment. The listener removes
            // itself even when no layout exists yet, so it runs only once per bind.
            this.previewTitle.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    final Layout layout = TextMessageViewHolder.this.previewTitle.getLayout();

                    if (layout != null && layout.getLineCount() > 0 && layout.getEllipsisCount(0) > 0) {
                        // Text overflow, align to the start.
                        TextMessageViewHolder.this.previewTitle.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                    }

                    TextMessageViewHolder.this.previewTitle.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
            this.previewTitle.setOnClickListener(v -> preview.open(context));
            this.previewTitle.setVisibility(View.VISIBLE);

            if (preview.hasImage()) {
                // The previous request is cleared so a slow, older load cannot land in the reused
                // image view.
                if (this.previewEmbedLoader != null) glide.clear(this.previewEmbedLoader);

                // Setup preview embed.
                this.previewEmbedLoader = new ImageTarget(this.previewEmbedImage, this.previewEmbed, isOperator());
                // The placeholder is shown until Glide delivers the image into the target.
                this.previewEmbedLoader.loadPlaceholder();
                // The play icon appears only on video previews.
                this.previewEmbedPlay.setVisibility(preview.isVideo() ? View.VISIBLE : View.GONE);
                this.previewEmbedOverlay.setOnClickListener(v -> preview.open(context));
                this.previewEmbed.setVisibility(View.VISIBLE);
                // The image URL is requested at the fixed preview size defined on ImageTarget.
                glide.load(ImageUtils.urlFor(preview.getImageURL(), ImageTarget.PREVIEW_WIDTH, ImageTarget.PREVIEW_HEIGHT)).into(this.previewEmbedLoader);
            } else {
                // No preview embed, reset.
                hidePreviewImage();
            }

            // When a preview is shown, the text is kept at least 180 dp wide, converted to pixels
            // for this device.
            this.textView.setMinWidth(EnvironmentUtils.dpToPx(context, 180));
        }
    }

    /**
     * Hides the embed, drops its drawable, hides the play icon and removes the overlay's tap
     * handler so a recycled holder shows nothing stale.
     */
    private void hidePreviewImage() {
        this.previewEmbed.setVisibility(View.GONE);
        this.previewEmbedImage.setImageDrawable(null);
        this.previewEmbedPlay.setVisibility(View.GONE);
        this.previewEmbedOverlay.setOnClickListener(null);
    }

    void setFile(@NonNull CrispAPIMessageFileContent content, RequestManager glide) {
        // The file name is centred both as a view within its parent and as text within the view.
        setText(content.getName(), Gravity.CENTER_HORIZONTAL, View.TEXT_ALIGNMENT_CENTER);
        // Resetting the preview first hides and clears the title button, which is then set up
        // again below as the file control, so this call must come first.
        setPreview(null, glide);

        // The button wraps its content here, unlike the full-width layout that setPreview restores
        // on the next link bind.
        final LinearLayoutCompat.LayoutParams params = new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        this.previewTitle.setLayoutParams(params);
        this.previewTitle.setIconResource(R.drawable.conversation_message_content_file);
        this.previewTitle.setText(R.string.conversation_message_content_file);
        this.previewTitle.setOnClickListener(v -> content.open(this.itemView.getContext()));
        this.previewTitle.setVisibility(View.VISIBLE);
    }
}
