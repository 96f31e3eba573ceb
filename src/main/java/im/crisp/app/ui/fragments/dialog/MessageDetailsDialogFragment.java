/*
 * Builds and shows a dialog of details for one chat message: the sender's avatar and name, the
 * message content, when and where it was sent from, and a grid of action buttons. The constructor
 * inflates the layout, creates the AlertDialog, fills every view once and binds the buttons, so
 * the object is complete before show is called. Reply, edit and remove go out through the
 * MessageListener, while the two copy actions write to the system clipboard themselves. Any
 * dismissal drops the listener, so each action calls it before dismissing.
 */
package im.crisp.app.ui.fragments.dialog;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridLayout;
import android.widget.HorizontalScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.RequestManager;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textview.MaterialTextView;

import im.crisp.app.R;
import im.crisp.app.network.serial.data.CrispAPIOperatorData;
import im.crisp.app.network.serial.data.conversation.CrispAPIConversationData;
import im.crisp.app.network.serial.data.message.CrispAPIMessageData;
import im.crisp.app.network.serial.data.message.content.CrispAPIMessageTextContent;
import im.crisp.app.network.serial.reason.CrispAPIOperatorReason;
import im.crisp.app.store.CrispStore;
import im.crisp.app.utils.glide.ConversationAvatarTarget;
import im.crisp.common.markdown.smiley.CrispSmiley;
import im.crisp.common.utils.EnvironmentUtils;
import im.crisp.common.utils.ImageUtils;

import java.text.SimpleDateFormat;

/**
 * It is a plain object that holds an AlertDialog and extends no class, so nothing here is kept
 * across configuration changes.
 */
public final class MessageDetailsDialogFragment {

    @NonNull
    private final CrispAPIConversationData conversation;
    @NonNull
    private final CrispAPIMessageData message;
    /**
     * Glide target used for this dialog's avatar; any request still aimed at it is cleared before
     * a new one starts.
     */
    @NonNull
    private final ConversationAvatarTarget userAvatarLoader;
    private final MaterialTextView userNicknameTextView;
    private final MaterialTextView contentTextView;
    private final MaterialTextView timestampTextView;
    private final MaterialTextView originTextView;
    private final HorizontalScrollView buttonsScroll;
    private final GridLayout buttonsContainer;
    private final MaterialButton replyButton;
    private final MaterialButton editButton;
    private final MaterialButton copyButton;
    private final MaterialButton copyValueButton;
    private final MaterialButton removeButton;
    private final MaterialButton cancelButton;
    @NonNull
    private final AlertDialog alertDialog;
    /**
     * Nullable because any dismissal sets it to null, so a button handler must call it before
     * dismissing the dialog.
     */
    @Nullable
    private MessageListener listener;

    public MessageDetailsDialogFragment(
            @NonNull Context context,
            @NonNull CrispAPIConversationData conversation,
            @NonNull CrispAPIMessageData message,
            boolean canEdit,
            @NonNull RequestManager glide,
            @NonNull MessageListener listener
    ) {
        this.conversation = conversation;
        this.message = message;
        this.listener = listener;

        // Inflate the dialog layout
        LayoutInflater inflater = LayoutInflater.from(context);
        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(context);
        // Inflated with no parent because the dialog, not a container, attaches the view, which is
        // why the lint warning about a null root is suppressed.
        @SuppressLint("InflateParams")
        View layout = inflater.inflate(R.layout.dialog_message_details, null, false);
        ShimmerFrameLayout shimmerFrameLayout = layout.findViewById(R.id.user_shimmer);
        AppCompatImageView avatarImageView = layout.findViewById(R.id.user_avatar);
        userAvatarLoader = new ConversationAvatarTarget(avatarImageView, shimmerFrameLayout, message.isFromOperator());
        userNicknameTextView = layout.findViewById(R.id.user_nickname);
        contentTextView = layout.findViewById(R.id.content);
        timestampTextView = layout.findViewById(R.id.timestamp);
        originTextView = layout.findViewById(R.id.origin);
        buttonsScroll = layout.findViewById(R.id.buttons_scroll);
        buttonsContainer = layout.findViewById(R.id.buttons_container);
        replyButton = layout.findViewById(R.id.button_reply);
        editButton = layout.findViewById(R.id.button_edit);
        copyButton = layout.findViewById(R.id.button_copy);
        copyValueButton = layout.findViewById(R.id.button_copyvalue);
        removeButton = layout.findViewById(R.id.button_remove);
        cancelButton = layout.findViewById(R.id.button_cancel);

        alertDialog = dialogBuilder
                .setView(layout)
                .setOnDismissListener(dialog -> clearListener())
                .create();
        // Done after create so the window exists; the dialog spans the full width while its height
        // follows the content.
        alertDialog.getWindow().setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        // Update UI and bind events...
        updateUI(context, canEdit, glide);
        // Views are filled before listeners are bound, and both happen here, so show only has to
        // display an already prepared dialog.
        bindUIListeners(context);
    }

    /**
     * Returns the shown dialog so the caller can work with it further.
     */
    @NonNull
    public AlertDialog show() {
        alertDialog.show();
        return alertDialog;
    }

    private void clearListener() {
        listener = null;
    }

    /**
     * Each step reads only the message and conversation, but the nickname may arrive later than
     * the rest because it can depend on a store lookup.
     */
    private void updateUI(@NonNull Context context, boolean canEdit, @NonNull RequestManager glide) {
        updateUserAvatar(glide);
        updateUserNickname();
        updateContent(context);
        updateTimestamp(context);
        updateOrigin(context);
        updateButtons(context, canEdit);
    }

    /**
     * The avatar source is chosen in order: a visitor message uses its own avatar, else the
     * conversation's visitor avatar, keyed by session id; a message with a user id uses the
     * operator image keyed by that id; another operator message uses the website image; anything
     * else gives a null URL. For example, a visitor message with no avatar of its own takes the
     * conversation's visitor avatar.
     */
    private void updateUserAvatar(@NonNull RequestManager glide) {
        String messageAvatarURL = message.getUserAvatar();
        String messageUserID = message.getUserId();
        String urlAvatar;
        if (message.isFromVisitor()) {
            String userAvatar;
            if (messageAvatarURL == null) {
                userAvatar = conversation.getVisitorAvatar();
            } else {
                userAvatar = messageAvatarURL;
            }
            urlAvatar = ImageUtils.urlFor(
                    ImageUtils.Type.VISITOR,
                    message.getSessionId(),
                    userAvatar,
                    ConversationAvatarTarget.DETAILS_SIZE
            );
        } else if (messageUserID != null) {
            urlAvatar = ImageUtils.urlFor(
                    ImageUtils.Type.OPERATOR,
                    messageUserID,
                    messageAvatarURL,
                    ConversationAvatarTarget.DETAILS_SIZE
            );
        } else if (message.isFromOperator()) {
            urlAvatar = ImageUtils.urlFor(
                    ImageUtils.Type.WEBSITE,
                    message.getWebsiteId(),
                    messageAvatarURL,
                    ConversationAvatarTarget.DETAILS_SIZE
            );
        } else {
            urlAvatar = null;
        }
        // Clearing first cancels any request still aimed at this target, so an older image cannot
        // arrive after this one.
        glide.clear(userAvatarLoader);
        userAvatarLoader.loadPlaceholder();
        glide.load(urlAvatar)
                .circleCrop()
                .into(userAvatarLoader);
    }

    private void updateUserNickname() {
        // The setter is passed as the callback, so the text is set whenever the nickname resolves,
        // either at once or after a store lookup; a null nickname leaves the view empty.
        getUserNickname(userNicknameTextView::setText);
    }

    /**
     * Details text is shared by all types, but only text, notes and carousels get smiley
     * rendering; other types show it as plain text.
     */
    private void updateContent(@NonNull Context context) {
        String contentText = message.getContent().getDetailsText();
        switch (message.getType()) {
            case TEXT:
            case NOTE:
            case CAROUSEL:
                CharSequence spannable = CrispSmiley.getSmiledString(context, contentText);
                contentTextView.setText(spannable);
                break;
            // Event messages have no content to show, so the view is removed from the layout.
            case EVENT:
                contentTextView.setVisibility(View.GONE);
                break;
            default:
                contentTextView.setText(contentText);
                break;
        }
    }

    /**
     * The date pattern comes from a string resource so each locale can set its own layout, and the
     * formatted date is then placed inside a second, localized sentence.
     */
    private void updateTimestamp(@NonNull Context context) {
        Resources res = context.getResources();
        SimpleDateFormat timeFormat = new SimpleDateFormat(
                res.getString(R.string.conversation_message_details_datetime_format)
        );

        String dateString = timeFormat.format(message.getTimestamp());
        String text = context.getResources().getString(
                R.string.conversation_message_details_sent_at, dateString
        );
        timestampTextView.setText(text);
    }

    private void updateOrigin(@NonNull Context context) {
        // The origin's toString result is shown as is inside the localized sentence.
        String origin = message.getOrigin().toString();
        String text = context.getResources().getString(
                R.string.conversation_message_details_sent_from, origin
        );
        originTextView.setText(text);
    }

    /**
     * Decides which actions the message type allows, places the visible buttons in a grid of three
     * rows by two columns aligned to the end, then hides the rest. Remove and cancel are fixed on
     * row 2; the other buttons move depending on which neighbours are shown.
     */
    private void updateButtons(@NonNull Context context, boolean canEdit) {
        boolean showReply;
        boolean showEdit;
        boolean showCopy;
        boolean showCopyValue;
        boolean showRemove;
        // Edit depends only on the caller's permission, not on the message type, so it can show
        // even when every other action is hidden.
        showEdit = canEdit;
        switch (message.getType()) {
            case NOTE:
            case CAROUSEL:
            case ANIMATION:
            case AUDIO:
            case FILE:
                showReply = false;
                showCopy = true;
                showCopyValue = false;
                showRemove = true;
                break;
            case TEXT:
                showReply = true;
                showCopy = true;
                showCopyValue = false;
                showRemove = true;
                break;
            case FIELD:
            case PICKER:
                showReply = false;
                showCopy = true;
                String inputValue = message.getContent().getValueText();
                // Copy value appears only when the field or picker actually holds a value.
                showCopyValue = inputValue != null;
                showRemove = true;
                break;
            // Any other type, events included, keeps only edit if permitted, plus cancel.
            default:
                showReply = false;
                showCopy = false;
                showCopyValue = false;
                showRemove = false;
                break;
        }

        // Reset buttons alignment
        // - Reset edit button position
        GridLayout.LayoutParams editButtonLayout = new GridLayout.LayoutParams(
                GridLayout.spec(0, GridLayout.END),
                GridLayout.spec(1, GridLayout.END)
        );
        // Grid positions are given as row then column; edit always takes row 0, column 1.
        editButton.setLayoutParams(editButtonLayout);
        // - Reset reply button position
        if (showEdit && showReply) {
            // With both shown, reply sits at row 0, column 0, beside edit.
            GridLayout.LayoutParams replyButtonLayout = new GridLayout.LayoutParams(
                    GridLayout.spec(0, GridLayout.END),
                    GridLayout.spec(0, GridLayout.END)
            );
            replyButton.setLayoutParams(replyButtonLayout);
        } else if (showReply) {
            // Without edit, reply takes the end-aligned column 1; for example, a text message with
            // canEdit false shows reply alone at row 0, column 1.
            GridLayout.LayoutParams replyButtonLayout = new GridLayout.LayoutParams(
                    GridLayout.spec(0, GridLayout.END),
                    GridLayout.spec(1, GridLayout.END)
            );
            replyButton.setLayoutParams(replyButtonLayout);
        }
        // - Reset copy value button position
        GridLayout.LayoutParams copyValueButtonLayout = new GridLayout.LayoutParams(
                GridLayout.spec(1, GridLayout.END),
                GridLayout.spec(1, GridLayout.END)
        );
        // Copy value always takes row 1, column 1.
        copyValueButton.setLayoutParams(copyValueButtonLayout);
        // - Reset copy button position
        if (showCopyValue) {
            // When copy value is shown it holds column 1, so copy shifts to column 0.
            GridLayout.LayoutParams copyButtonLayout = new GridLayout.LayoutParams(
                    GridLayout.spec(1, GridLayout.END),
                    GridLayout.spec(0, GridLayout.END)
            );
            copyButton.setLayoutParams(copyButtonLayout);
        } else if (showCopy) {
            // Alone, copy takes the end-aligned column 1 of row 1.
            GridLayout.LayoutParams copyButtonLayout = new GridLayout.LayoutParams(
                    GridLayout.spec(1, GridLayout.END),
                    GridLayout.spec(1, GridLayout.END)
            );
            copyButton.setLayoutParams(copyButtonLayout);
        }
        // - Reset remove button position
        GridLayout.LayoutParams removeButtonLayout = new GridLayout.LayoutParams(
                GridLayout.spec(2, GridLayout.END),
                GridLayout.spec(0, GridLayout.END)
        );
        // Remove always takes row 2, column 0.
        removeButton.setLayoutParams(removeButtonLayout);
        // - Reset cancel button position
        GridLayout.LayoutParams cancelButtonLayout = new GridLayout.LayoutParams(
                GridLayout.spec(2, GridLayout.END),
                GridLayout.spec(1, GridLayout.END)
        );
        // Cancel is never hidden below, so row 2 always shows at least this button.
        cancelButton.setLayoutParams(cancelButtonLayout);

        // Hide undesired buttons
        replyButton.setVisibility(showReply ? View.VISIBLE : View.GONE);
        editButton.setVisibility(showEdit ? View.VISIBLE : View.GONE);
        copyButton.setVisibility(showCopy ? View.VISIBLE : View.GONE);
        copyValueButton.setVisibility(showCopyValue ? View.VISIBLE : View.GONE);
        removeButton.setVisibility(showRemove ? View.VISIBLE : View.GONE);

        // Set scroll position
        ViewTreeObserver scrollTreeObserver = buttonsScroll.getViewTreeObserver();
        // Widths are only known after layout, so scrolling waits for the next global layout. The
        // listener removes itself on the first call so later layouts leave the scroll alone. In
        // right-to-left layouts it scrolls by the container's width to reach the far end;
        // otherwise it stays at 0.
        final ViewTreeObserver.OnGlobalLayoutListener scrollBarLayoutListener =
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Remove listener
                        buttonsScroll.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // Set current scroll
                        int scrollX = EnvironmentUtils.isRtl(context) ? buttonsContainer.getWidth() : 0;
                        buttonsScroll.scrollTo(scrollX, 0);
                    }
                };
        scrollTreeObserver.addOnGlobalLayoutListener(scrollBarLayoutListener);
    }

    /**
     * Each handler only captures fields set in the constructor, so binding order does not matter.
     */
    private void bindUIListeners(@NonNull Context context) {
        bindReplyButton();
        bindEditButton();
        bindCopyButton(context);
        bindCopyValueButton(context);
        bindRemoveButton();
        bindCancelUI();
    }

    private void bindReplyButton() {
        replyButton.setOnClickListener(v -> {
            // Reply is only made visible for text messages in updateButtons, which is what lets
            // this cast to text content hold.
            String replyText = ((CrispAPIMessageTextContent) message.getContent()).getText();
            // Called before dismiss because the dismiss listener sets the listener to null.
            listener.onReplyToMessage(replyText);
            alertDialog.dismiss();
        });
    }

    private void bindEditButton() {
        editButton.setOnClickListener(v -> {
            listener.onEditMessage(message);
            alertDialog.dismiss();
        });
    }

    private void bindCopyButton(@NonNull Context context) {
        copyButton.setOnClickListener(v -> {
            // Copies the same details text shown in the content view.
            String content = message.getContent().getDetailsText();
            if (content != null) {
                ClipboardManager clipboard = (ClipboardManager) context
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                // The copied text serves as both the clip label and its content.
                ClipData clip = ClipData.newPlainText(content, content);
                clipboard.setPrimaryClip(clip);

                // The dialog stays open when there is nothing to copy.
                alertDialog.dismiss();
            }
        });
    }

    private void bindCopyValueButton(@NonNull Context context) {
        copyValueButton.setOnClickListener(v -> {
            // Copies the entered value of a field or picker instead of the details text.
            String value = message.getContent().getValueText();
            if (value != null) {
                ClipboardManager clipboard = (ClipboardManager) context
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(value, value);
                clipboard.setPrimaryClip(clip);

                alertDialog.dismiss();
            }
        });
    }

    private void bindRemoveButton() {
        removeButton.setOnClickListener(v -> {
            // Called before dismiss for the same reason as reply: dismissal clears the listener.
            listener.onRemoveMessage(message);
            alertDialog.dismiss();
        });
    }

    private void bindCancelUI() {
        // Only closes the dialog; the dismiss listener still clears the listener.
        cancelButton.setOnClickListener(v -> alertDialog.dismiss());
    }

    /**
     * Resolves the sender's display name and hands it to the handler, possibly later. Visitors use
     * the conversation's visitor nickname, website-sent messages use the website's name, and
     * operators use the nickname on the message or else one looked up by user id. Any case with no
     * name resolves to null.
     */
    private void getUserNickname(@NonNull UserNicknameListener completionHandler) {
        if (message.isFromVisitor()) {
            completionHandler.onUserNicknameResolved(conversation.getVisitorNickname());
        } else if (message.isUserWebsite()) {
            String websiteID = message.getWebsiteId();
            // Looked up through the store's website cache; a missing website gives a null
            // nickname.
            CrispStore.getInstance().getWebsiteFromCache(
                    websiteID,
                    website -> {
                        String nickname = null;
                        if (website != null) {
                            nickname = website.getName();
                        }
                        completionHandler.onUserNicknameResolved(nickname);
                    }
            );
        } else {
            // A nickname carried on the message wins over a lookup.
            String messageNickname = message.getUserNickname();
            String messageUserID = message.getUserId();
            if (messageNickname != null) {
                completionHandler.onUserNicknameResolved(messageNickname);
            } else if (messageUserID != null) {
                // Looked up by the conversation's website id and the message's user id; an error
                // resolves the nickname to null, which leaves the text empty.
                CrispStore.getInstance().getOperator(
                        conversation.getWebsiteId(), messageUserID,
                        new CrispStore.OperatorListener() {
                            @Override
                            public void onOperatorResolved(@NonNull CrispAPIOperatorData operator) {
                                completionHandler.onUserNicknameResolved(operator.getNickname());
                            }

                            @Override
                            public void onOperatorError(@NonNull CrispAPIOperatorReason error) {
                                completionHandler.onUserNicknameResolved(null);
                            }
                        }
                );
            } else {
                completionHandler.onUserNicknameResolved(null);
            }
        }
    }

    /**
     * Implemented by the caller to act on the chosen message: reply receives only the message
     * text, while edit and remove receive the whole message.
     */
    public interface MessageListener {
        void onReplyToMessage(String text);

        void onEditMessage(CrispAPIMessageData message);

        void onRemoveMessage(CrispAPIMessageData message);
    }

    /**
     * Lets nickname resolution run the same way whether it finishes at once or after an
     * asynchronous store call.
     */
    private interface UserNicknameListener {
        void onUserNicknameResolved(@Nullable String username);
    }

}
