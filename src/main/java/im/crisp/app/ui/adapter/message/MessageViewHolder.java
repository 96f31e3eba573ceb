/*
 * Base holder for one chat message row: it finds the shared views (message line, content stub,
 * avatars with their shimmers, translation flag, read and error status, optional blur overlay) and
 * offers per-row binding steps. setIsOperator must run before any avatar load, because it creates
 * the avatar target those methods clear and load into. It also mirrors the line gravity, flag side
 * and content margins for the sender side. Subclasses supply click wiring and their own content
 * binding, and can render text through setMarkdown.
 */
package im.crisp.app.ui.adapter.message;

import android.content.Context;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.textview.MaterialTextView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import eightbitlab.com.blurview.BlurView;

import im.crisp.app.R;
import im.crisp.app.network.bus.ShowPlansDialogEvent;
import im.crisp.app.utils.BlurUtils;
import im.crisp.app.utils.StringUtils;
import im.crisp.app.utils.glide.ConversationAvatarTarget;
import im.crisp.common.markdown.CrispMarkdown;
import im.crisp.common.markdown.link.RippleLinkMovementMethod;
import im.crisp.common.utils.EnvironmentUtils;
import im.crisp.common.utils.ImageUtils;
import im.crisp.common.utils.TextViewUtils;

import org.greenrobot.eventbus.EventBus;

abstract class MessageViewHolder extends RecyclerView.ViewHolder {
    /**
     * Pixel sizes shared by all holders. They start at zero and are filled in by the first
     * constructor that runs, so zero means not yet computed.
     */
    private static int CONTENT_MARGIN_FLAG = 0;
    private static int CONTENT_MARGIN_OTHER = 0;
    private static int PADDING_TOP = 0;
    private static int PADDING_BOTTOM = 0;

    private final LinearLayout parent;
    private final LinearLayout messageLine;
    protected final ViewGroup contentStub;
    protected final BlurView blurView;
    private final ShimmerFrameLayout visitorShimmer;
    private final AppCompatImageView visitorAvatar;
    private final AppCompatImageView translationFlag;
    private final ShimmerFrameLayout operatorShimmer;
    private final AppCompatImageView operatorAvatar;
    private final FrameLayout messageStatus;
    private final LinearLayout statusError;
    private final MaterialTextView statusErrorRetry;
    private final LinearLayout statusRead;

    private ConversationAvatarTarget avatarLoader;
    private boolean isOperator;

    MessageViewHolder(View itemView) {
        super(itemView);

        // If any of the four is still zero, all four are recomputed from this item's context; once
        // all are nonzero, later holders skip this block.
        if (
            MessageViewHolder.CONTENT_MARGIN_FLAG == 0 ||
            MessageViewHolder.CONTENT_MARGIN_OTHER == 0 ||
            MessageViewHolder.PADDING_TOP == 0 ||
            MessageViewHolder.PADDING_BOTTOM == 0
        ) {
            final Context context = itemView.getContext();
            MessageViewHolder.CONTENT_MARGIN_FLAG = EnvironmentUtils.dpToPx(
                context,
                4
            );
            MessageViewHolder.CONTENT_MARGIN_OTHER = EnvironmentUtils.dpToPx(
                context,
                -6
            );
            MessageViewHolder.PADDING_TOP = EnvironmentUtils.dpToPx(
                context,
                70
            );
            MessageViewHolder.PADDING_BOTTOM = EnvironmentUtils.dpToPx(
                context,
                16
            );
        }

        // The item root must itself be a LinearLayout, since updatePaddings changes its padding;
        // any other root type fails this cast.
        this.parent = (LinearLayout) itemView;
        this.messageLine = itemView.findViewById(R.id.message_line);
        this.visitorShimmer = itemView.findViewById(R.id.visitor_shimmer);
        this.visitorAvatar = itemView.findViewById(R.id.visitor_avatar);
        this.translationFlag = itemView.findViewById(R.id.translation_flag);
        this.contentStub = itemView.findViewById(R.id.message_content);

        // Only some row layouts have a blur overlay, so every later use checks it for null. When
        // present it is set up over contentStub but starts hidden with blur off, until hideContent
        // turns it on.
        this.blurView = itemView.findViewById(R.id.blur_view);
        if (this.blurView != null) {
            this.blurView.setVisibility(View.GONE);
            this.blurView
                .setupWith(this.contentStub, BlurUtils.getBlurAlgorithm(itemView))
                .setBlurRadius(8f)
                .setBlurEnabled(false);
            this.bindUIListeners();
        }

        this.operatorShimmer = itemView.findViewById(R.id.operator_shimmer);
        this.operatorAvatar = itemView.findViewById(R.id.operator_avatar);
        this.messageStatus = itemView.findViewById(R.id.message_status);
        this.statusError = itemView.findViewById(R.id.message_status_error);
        this.statusErrorRetry = itemView.findViewById(
            R.id.message_status_error_retry
        );

        // The retry label is underlined once here from the layout's own text, rather than on every
        // bind.
        this.statusErrorRetry.setText(
                StringUtils.underline(this.statusErrorRetry.getText().toString())
            );

        this.statusRead = itemView.findViewById(R.id.message_status_read);
    }

    /**
     * A tap or a long press on the visible overlay both post a ShowPlansDialogEvent to the default
     * EventBus; the long press returns true so it counts as handled.
     */
    private void bindUIListeners() {
        this.blurView.setOnClickListener(view ->
                EventBus.getDefault().post(new ShowPlansDialogEvent())
            );
        this.blurView.setOnLongClickListener(view -> {
            EventBus.getDefault().post(new ShowPlansDialogEvent());
            return true;
        });
    }

    /**
     * Attach and detach hooks that do nothing here; subclasses may override them.
     */
    void onAttached() {}

    void onDetached() {}

    /**
     * Visibility and blur are switched together, so a hidden overlay never keeps blurring. Without
     * a blur view the call does nothing.
     */
    void hideContent(boolean hide) {
        if (this.blurView != null) {
            if (hide) {
                this.blurView.setVisibility(View.VISIBLE);
                this.blurView.setBlurEnabled(true);
            } else {
                this.blurView.setVisibility(View.GONE);
                this.blurView.setBlurEnabled(false);
            }
        }
    }

    /**
     * Extra bottom space goes after the last message or any grouped one, and extra top space
     * before the first, while start and end padding are kept. For example, first=true, last=false,
     * group=false gives top PADDING_TOP and bottom 0.
     */
    void updatePaddings(boolean isLast, boolean isFirst, boolean isGroup) {
        final int bottom = isLast || isGroup ? PADDING_BOTTOM : 0;
        final int top = isFirst ? PADDING_TOP : 0;

        parent.setPaddingRelative(
            parent.getPaddingStart(),
            top,
            parent.getPaddingEnd(),
            bottom
        );
    }

    protected final boolean isOperator() {
        return isOperator;
    }

    /**
     * Operator rows align to the end, use the operator avatar, put the flag at bottom-start and
     * give the content CONTENT_MARGIN_FLAG at start and CONTENT_MARGIN_OTHER at end. Visitor rows
     * mirror all of this.
     */
    void setIsOperator(boolean operator) {
        this.isOperator = operator;

        this.messageLine.setGravity(
                (isOperator ? Gravity.END : Gravity.START) | Gravity.BOTTOM
            );
        // The old target's view is reset to its placeholder before a new target replaces it, so a
        // row switching sides leaves no stale avatar in the view that becomes hidden.
        if (avatarLoader != null) {
            avatarLoader.applyPlaceholder();
        }

        this.avatarLoader =
            isOperator
                ? new ConversationAvatarTarget(
                    this.operatorAvatar,
                    this.operatorShimmer,
                    true
                )
                : new ConversationAvatarTarget(
                    this.visitorAvatar,
                    this.visitorShimmer,
                    false
                );
        // The new target shows loadPlaceholder until one of the load methods or loadDefaultAvatar
        // runs.
        this.avatarLoader.loadPlaceholder();
        this.visitorShimmer.setVisibility(isOperator ? View.INVISIBLE : View.VISIBLE);
        this.operatorShimmer.setVisibility(
                isOperator ? View.VISIBLE : View.INVISIBLE
            );
        // Both layout params are cast to FrameLayout params. The changed objects are set back on
        // the views so the new gravity and margins take effect.
        final FrameLayout.LayoutParams translationFlagLayoutParams = ((FrameLayout.LayoutParams) this.translationFlag.getLayoutParams());
        translationFlagLayoutParams.gravity =
            Gravity.BOTTOM | (isOperator ? Gravity.START : Gravity.END);
        this.translationFlag.setLayoutParams(translationFlagLayoutParams);

        final FrameLayout.LayoutParams contentLayoutParams = ((FrameLayout.LayoutParams) contentStub.getLayoutParams());
        contentLayoutParams.setMarginStart(
            isOperator ? CONTENT_MARGIN_FLAG : CONTENT_MARGIN_OTHER
        );
        contentLayoutParams.setMarginEnd(
            isOperator ? CONTENT_MARGIN_OTHER : CONTENT_MARGIN_FLAG
        );
        contentStub.setLayoutParams(contentLayoutParams);
    }

    /**
     * Status shows only on operator rows with read or error set, and error wins over read. So
     * read=true, error=true shows only the error block; read=true, error=false shows only the read
     * mark; both false hide the whole frame.
     */
    void setStatus(boolean read, boolean error) {
        if (isOperator && (read || error)) {
            this.statusError.setVisibility(error ? View.VISIBLE : View.GONE);
            this.statusRead.setVisibility(
                    read && !error ? View.VISIBLE : View.GONE
                );
            this.messageStatus.setVisibility(View.VISIBLE);
        } else {
            this.messageStatus.setVisibility(View.GONE);
        }
    }

    abstract void setOnClickListener(View.OnClickListener listener);

    abstract void setOnLongClickListener(View.OnLongClickListener listener);

    final void setUntranslated() {
        this.translationFlag.setVisibility(View.GONE);
    }

    /**
     * Glide loads the flag drawable resolved from the language and crops it to a circle. The flag
     * is made visible at once, before that load finishes.
     */
    final void setTranslated(String language, RequestManager manager) {
        manager
            .load(
                im.crisp.app.utils.EnvironmentUtils.getFlagResFromLocale(
                    this.itemView.getContext(),
                    language
                )
            )
            .circleCrop()
            .into(this.translationFlag);
        this.translationFlag.setVisibility(View.VISIBLE);
    }

    /**
     * Cancels any pending avatar request and shows the placeholder. This needs setIsOperator to
     * have run first, since avatarLoader is null until then.
     */
    final void loadDefaultAvatar(RequestManager manager) {
        manager.clear(avatarLoader);
        this.avatarLoader.applyPlaceholder();
    }

    /**
     * Operator rows always request the website-type URL for websiteId, even when url is null.
     * Visitor rows load url at MESSAGE_SIZE square, or fall back to the placeholder when url is
     * null.
     */
    final void loadAvatar(String websiteId, String url, RequestManager manager) {
        manager.clear(avatarLoader);
        this.avatarLoader.loadPlaceholder();
        if (isOperator) {
            manager
                .load(
                    ImageUtils.urlFor(
                        ImageUtils.Type.WEBSITE,
                        websiteId,
                        url,
                        ConversationAvatarTarget.MESSAGE_SIZE
                    )
                )
                .circleCrop()
                .into(avatarLoader);
        } else if (url != null) {
            manager
                .load(
                    ImageUtils.urlFor(
                        url,
                        ConversationAvatarTarget.MESSAGE_SIZE,
                        ConversationAvatarTarget.MESSAGE_SIZE
                    )
                )
                .circleCrop()
                .into(avatarLoader);
        } else {
            this.avatarLoader.applyPlaceholder();
        }
    }

    /**
     * Always builds an OPERATOR-type URL whatever side the row is set to, and loads it into the
     * current avatarLoader; loadVisitorAvatar below does the same with the VISITOR type.
     */
    final void loadOperatorAvatar(
        String websiteId,
        String url,
        RequestManager manager
    ) {
        final String operatorAvatarUrl = ImageUtils.urlFor(
            ImageUtils.Type.OPERATOR,
            websiteId,
            url,
            ConversationAvatarTarget.MESSAGE_SIZE
        );
        manager.clear(avatarLoader);
        this.avatarLoader.loadPlaceholder();
        manager.load(operatorAvatarUrl).circleCrop().into(avatarLoader);
    }

    final void loadVisitorAvatar(
        String websiteId,
        String url,
        RequestManager manager
    ) {
        final String visitorAvatarUrl = ImageUtils.urlFor(
            ImageUtils.Type.VISITOR,
            websiteId,
            url,
            ConversationAvatarTarget.MESSAGE_SIZE
        );
        manager.clear(avatarLoader);
        this.avatarLoader.loadPlaceholder();
        manager.load(visitorAvatarUrl).circleCrop().into(avatarLoader);
    }

    /**
     * Only the current side's avatar is toggled. INVISIBLE keeps its space, so bubbles stay
     * aligned whether or not the avatar shows.
     */
    void setAvatarVisibility(boolean visible) {
        if (isOperator) {
            operatorShimmer.setVisibility(
                visible ? View.VISIBLE : View.INVISIBLE
            );
        } else {
            visitorShimmer.setVisibility(
                visible ? View.VISIBLE : View.INVISIBLE
            );
        }
    }

    /**
     * Renders content as markdown into contentView. The stub and the viewW and viewH values are
     * passed to the CrispMarkdown factory.
     */
    protected final void setMarkdown(
        final View stub,
        final int viewW,
        final int viewH,
        final TextView contentView,
        String content
    ) {
        // Link clicks are turned off up front for both the markdown path and the fallback.
        contentView.setLinksClickable(false);

        try {
            // Auto-link and movement method are reset because a recycled view may still carry them
            // from an earlier fallback bind.
            contentView.setAutoLinkMask(0);
            contentView.setMovementMethod(null);
            CrispMarkdown
                .getMarkdown(itemView.getContext(), stub, viewW, viewH)
                .setMarkdown(contentView, content);
        } catch (Throwable throwable) {
            // Fall back to plain text with auto-linked URLs and report the failure
            contentView.setAutoLinkMask(Linkify.WEB_URLS);
            // The ripple movement method gets the stub view. protectURLSpans runs after setText so
            // it sees the URL spans created by the auto-link mask.
            contentView.setMovementMethod(new RippleLinkMovementMethod(stub));
            contentView.setText(content);
            TextViewUtils.protectURLSpans(contentView);

            // The failing text is logged before the wrapped exception is recorded, so the report
            // carries the input. Since any Throwable is caught, a rendering failure never reaches
            // the caller.
            final FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.log("Markdown exception on following text: " + content);
            crashlytics.recordException(
                new RuntimeException(
                    "Markdown - Exception while processing",
                    throwable
                )
            );
        }
    }
}
