/*
 * Feeds a RecyclerView with one conversation: the first rows are typing indicators from the
 * conversation's composing list, followed by the message rows, so a message sits at its list index
 * plus composes.size(). Row kinds travel as ViewType ordinals. onCreateViewHolder inflates a
 * shared row layout and fills its content stub per kind. onBindViewHolder derives grouping,
 * avatar, read and error state, click handlers and content from each message and its neighbours.
 * The setters and the add, update and remove methods change the lists, conversation or translation
 * state and then issue narrow notify calls, while failed messages are resent from a row click
 * through CrispStore, whose listeners feed results back into addMessage or updateMessage.
 */
package im.crisp.app.ui.adapter.message;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import im.crisp.app.R;
import im.crisp.app.network.bus.ShowMessageDetailsEvent;
import im.crisp.app.network.bus.gallery.GalleryShowEvent;
import im.crisp.app.network.serial.data.CrispAPIPluginSubscriptionData;
import im.crisp.app.network.serial.data.CrispAPIUserProfileData;
import im.crisp.app.network.serial.data.conversation.CrispAPIConversationCompose;
import im.crisp.app.network.serial.data.conversation.CrispAPIConversationData;
import im.crisp.app.network.serial.data.message.CrispAPIMessageData;
import im.crisp.app.network.serial.data.message.content.CrispAPIMessageAnimationContent;
import im.crisp.app.network.serial.data.message.content.CrispAPIMessageAudioContent;
import im.crisp.app.network.serial.data.message.content.CrispAPIMessageCarouselContent;
import im.crisp.app.network.serial.data.message.content.CrispAPIMessageContent;
import im.crisp.app.network.serial.data.message.content.CrispAPIMessageEventContent;
import im.crisp.app.network.serial.data.message.content.CrispAPIMessageFieldContent;
import im.crisp.app.network.serial.data.message.content.CrispAPIMessageFileContent;
import im.crisp.app.network.serial.data.message.content.CrispAPIMessageNoteContent;
import im.crisp.app.network.serial.data.message.content.CrispAPIMessagePickerContent;
import im.crisp.app.network.serial.data.message.content.CrispAPIMessageTextContent;
import im.crisp.app.network.serial.reason.CrispAPIMessageSendReason;
import im.crisp.app.network.serial.reason.CrispAPIMessageUpdateReason;
import im.crisp.app.store.CrispStore;
import im.crisp.app.utils.DateUtils;
import im.crisp.app.utils.EnvironmentUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public final class MessagesAdapter extends RecyclerView.Adapter<MessageViewHolder> {
    /**
     * Row kinds whose ordinal is the int view type handed to RecyclerView; onCreateViewHolder maps
     * it back with values(), so the constant order is what links the two methods. COMPOSE is never
     * derived from a message and is chosen only by position in getItemViewType.
     */
    private enum ViewType {
        ANIMATION,
        AUDIO,
        EVENT,
        FIELD,
        FILE,
        IMAGE,
        NOTE,
        PICKER,
        TEXT,
        CAROUSEL,
        COMPOSE;

        /**
         * File messages split on their content: an image file gets IMAGE, any other file gets
         * FILE, which onCreateViewHolder builds as a text row. Types not listed here fall to TEXT.
         */
        private static ViewType fromMessage(@NonNull CrispAPIMessageData data) {
            switch (data.getType()) {
                case ANIMATION:
                    return ANIMATION;
                case AUDIO:
                    return AUDIO;
                case EVENT:
                    return EVENT;
                case FIELD:
                    return FIELD;
                case FILE:
                    return ((CrispAPIMessageFileContent) data.getContent()).isImage() ? IMAGE : FILE;
                case NOTE:
                    return NOTE;
                case PICKER:
                    return PICKER;
                case CAROUSEL:
                    return CAROUSEL;
                default:
                    return TEXT;
            }
        }
    }

    /**
     * Set on attach and cleared on detach; only scrollToComposing reads it, and it does nothing
     * while this is null or the reference is cleared.
     */
    private WeakReference<RecyclerView> recyclerView;
    /**
     * Message rows in adapter order; index 0 is the head where addMessage inserts, while
     * addMessages appends at the end. A message's adapter position is its index plus
     * composes.size().
     */
    private List<CrispAPIMessageData> messages = new ArrayList<>(0);
    /**
     * Typing rows shown above every message at positions 0 to size - 1; updateComposing replaces
     * the whole list.
     */
    private List<CrispAPIConversationCompose.Visitor> composes = new ArrayList<>(0);

    /**
     * Must be set through setConversation before any row is bound, since binding reads its
     * session, visitor avatar and read marker without a null check.
     */
    private CrispAPIConversationData conversation;
    private CrispAPIUserProfileData userProfile;

    /**
     * Set by setPlugins and passed to DateUtils when deciding whether a message's content is
     * hidden.
     */
    private boolean hasUnlimitedHistory;
    /**
     * Language tags built from the Locales given to startLiveTranslate; consulted only while
     * liveTranslatedEnabled is true.
     */
    private String liveTranslateFrom;
    private String liveTranslateTo;
    private boolean liveTranslatedEnabled;

    /**
     * One Glide request manager shared by every holder for avatars, images, animations, carousels
     * and previews.
     */
    private final RequestManager glideManager;

    public MessagesAdapter(@NonNull RequestManager imageManager) {
        super();
        glideManager = imageManager;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        FirebaseCrashlytics.getInstance().log("MessagesAdapter - onAttachedToRecyclerView");

        // Held weakly so the adapter does not keep the view alive.
        this.recyclerView = new WeakReference<>(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        FirebaseCrashlytics.getInstance().log("MessagesAdapter - onDetachedFromRecyclerView");

        this.recyclerView = null;
    }

    @Override
    @NonNull
    public MessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every kind shares row_conversation_message; only the content stub differs, and it is
        // inflated with the kind's layout before the matching holder is created on the row.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_conversation_message,
                parent, false);
        ViewStub stub = view.findViewById(R.id.message_content_placeholder);

        switch (ViewType.values()[viewType]) {
            case ANIMATION:
                stub.setLayoutResource(R.layout.row_conversation_message_content_animation);
                stub.inflate();

                return new AnimationMessageViewHolder(view);
            case AUDIO:
                stub.setLayoutResource(R.layout.row_conversation_message_content_audio);
                stub.inflate();

                return new AudioMessageViewHolder(view);
            case EVENT:
                stub.setLayoutResource(R.layout.row_conversation_message_content_event);
                stub.inflate();

                return new EventMessageViewHolder(view);
            case FIELD:
                stub.setLayoutResource(R.layout.row_conversation_message_content_field);
                stub.inflate();

                return new FieldMessageViewHolder(view);
            case IMAGE:
                stub.setLayoutResource(R.layout.row_conversation_message_content_image);
                stub.inflate();

                return new ImageMessageViewHolder(view);
            case NOTE:
                stub.setLayoutResource(R.layout.row_conversation_message_content_note);
                stub.inflate();

                return new NoteMessageViewHolder(view);
            case PICKER:
                stub.setLayoutResource(R.layout.row_conversation_message_content_picker);
                stub.inflate();

                return new PickerMessageViewHolder(view);
            case CAROUSEL:
                stub.setLayoutResource(R.layout.row_conversation_message_content_carousel);
                stub.inflate();

                return new CarouselMessageViewHolder(view);
            case COMPOSE:
                stub.setLayoutResource(R.layout.row_conversation_message_content_compose);
                stub.inflate();

                return new ComposeMessageViewHolder(view);
            // Reached for TEXT and for FILE (non-image files): both use the text content layout,
            // and binding tells them apart by message type.
            default:
                stub.setLayoutResource(R.layout.row_conversation_message_content_text);
                stub.inflate();

                return new TextMessageViewHolder(view);
        }
    }

    /**
     * Synchronized like the list mutators, so composes and messages are read together for one row.
     */
    @Override
    public synchronized void onBindViewHolder(@NonNull MessageViewHolder holder, int position) {
        // Positions below composeCount are typing rows; the rest map to messages[position -
        // composeCount].
        int total = getItemCount();
        int composeCount = composes.size();
        CrispAPIMessageData previousMessage, message, nextMessage;
        boolean isFromOperator;

        if (position < composeCount) {
            CrispAPIConversationCompose.Visitor compose = composes.get(position);
            boolean isOperatorCompose = compose instanceof CrispAPIConversationCompose.Operator;

            // A typing row is always drawn ungrouped; its first and last flags come from its place
            // in the whole list.
            holder.updatePaddings(position == 0, position == total - 1, true);
            holder.setUntranslated();
            holder.setIsOperator(isOperatorCompose);

            if (isOperatorCompose) {
                CrispAPIConversationCompose.Operator operator = (CrispAPIConversationCompose.Operator) compose;
                CrispAPIConversationCompose.Operator.User user = operator.getUser();
                // An operator typing row without a user id falls back to the default avatar.
                String userId = user != null ? user.getUserId() : null;

                if (userId != null) {
                    holder.loadOperatorAvatar(userId, user.getAvatar(), glideManager);
                } else {
                    holder.loadDefaultAvatar(glideManager);
                }
            } else {
                holder.loadVisitorAvatar(conversation.getSessionId(), conversation.getVisitorAvatar(),
                        glideManager);
            }

            // Typing rows show neither a read nor an error state.
            holder.setStatus(false, false);
            ((ComposeMessageViewHolder) holder).setCompose(compose);
            // Holders are recycled, so listeners left by an earlier message binding are cleared
            // here.
            holder.setOnClickListener(null);
            holder.setOnLongClickListener(null);
            holder.itemView.setOnClickListener(null);

            return;
        }

        // First and last are judged within the whole list: the first message has no previous
        // neighbour and the last row has no next one. Example: with 2 composes and 5 messages
        // (total 7), position 2 is messages[0] with no previous, and position 6 is messages[4]
        // with no next.
        boolean isFirst = position == composeCount;
        boolean isLast = position == total - 1;

        nextMessage = isLast ? null : messages.get(position - composeCount + 1);

        message = messages.get(position - composeCount);

        previousMessage = isFirst ? null : messages.get(position - composeCount - 1);

        String nextUserId = nextMessage != null ? nextMessage.getUserId() : null;
        String userId = message.getUserId();
        String previousUserId = previousMessage != null ? previousMessage.getUserId() : null;

        boolean nextIsWebsite = nextMessage != null && nextMessage.isUserWebsite();
        boolean isWebsite = message.isUserWebsite();
        boolean previousIsWebsite = previousMessage != null && previousMessage.isUserWebsite();

        // A message is grouped under the one before it (one index lower) when both share a
        // non-null user id or both are from the website; a null user id never groups by id.
        boolean nextFromSameUser = userId != null && userId.equals(nextUserId);
        boolean previousFromSameUser = userId != null && userId.equals(previousUserId);
        boolean sameUserIsWebsite = isWebsite && previousIsWebsite;

        boolean isGrouped = previousFromSameUser || sameUserIsWebsite;

        // DateUtils decides from the timestamp and the unlimited-history flag whether the content
        // is hidden.
        holder.hideContent(DateUtils.shouldHideMessage(message.getTimestamp(), hasUnlimitedHistory));

        isFromOperator = message.isFromOperator();
        boolean isFromVisitor = message.isFromVisitor();

        long fingerprint = message.getFingerprint();
        Long readByVisitor = conversation.getLatestMessageReadByVisitor();
        // Only the message whose fingerprint equals the visitor's latest read marker shows as
        // read; the Long is unboxed for the comparison, and a null marker leaves every row unread.
        boolean isRead = readByVisitor != null && readByVisitor == fingerprint;

        boolean hasError = message.hasError();

        // The third argument is false for grouped rows, so they get the ungrouped-row padding only
        // when they start a new group.
        holder.updatePaddings(isFirst, isLast, !isGrouped);
        holder.setIsOperator(isFromOperator);
        holder.setStatus(isRead, hasError);

        if (isGrouped) {
            holder.setAvatarVisibility(false);
        } else {
            String userAvatar = message.getUserAvatar();

            // Visitor avatars fall back to the conversation's visitor avatar when the message has
            // none; other messages use the operator avatar when a user id exists, otherwise the
            // website's avatar keyed by website id.
            if (isFromVisitor) {
                if (userAvatar == null) {
                    userAvatar = conversation.getVisitorAvatar();
                }

                holder.loadVisitorAvatar(message.getSessionId(), userAvatar, glideManager);
            } else {
                if (userId != null) {
                    holder.loadOperatorAvatar(userId, userAvatar, glideManager);
                } else {
                    holder.loadAvatar(message.getWebsiteId(), userAvatar, glideManager);
                }
            }
        }

        // Only failed messages get a retry click; other rows get a null listener so a recycled
        // holder keeps no old handler. The lambda captures the message object from this binding.
        holder.itemView.setOnClickListener(!hasError ? null : view -> {
            // Send results come back through addMessage when stored and through updateMessage with
            // the old fingerprint once sent or failed, so the row is replaced in place.
            CrispStore.MessageSendListener listener = new CrispStore.MessageSendListener() {
                @Override
                public void onMessageStored(@NonNull CrispAPIMessageData message) {
                    addMessage(message);
                }

                @Override
                public void onMessageSent(@NonNull CrispAPIMessageData message,
                                          @Nullable Long oldFingerPrint) {
                    updateMessage(message, oldFingerPrint);
                }

                @Override
                public void onMessageSentError(@NonNull CrispAPIMessageData message,
                                               @Nullable Long oldFingerPrint,
                                               @NonNull CrispAPIMessageSendReason reason) {
                    updateMessage(message, oldFingerPrint);
                }
            };
            // Each outcome of an edit retry goes to addMessage, which replaces the matching
            // message or inserts it at the head.
            CrispStore.MessageUpdateListener listenerEdit = new CrispStore.MessageUpdateListener() {
                @Override
                public void onMessageStored(@NonNull CrispAPIMessageData message) {
                    addMessage(message);
                }

                @Override
                public void onMessageUpdated(@NonNull CrispAPIMessageData message) {
                    addMessage(message);
                }

                @Override
                public void onMessageUpdateError(@NonNull CrispAPIMessageData message,
                                                 @NonNull CrispAPIMessageUpdateReason reason) {
                    addMessage(message);
                }
            };

            // Edited messages are resubmitted as an update and their row is not moved.
            if (message.isEdited()) {
                CrispStore.getInstance().updateMessage(message, listenerEdit);
            } else {
                // The retried message is restamped and moved to the head: with 1 compose and index
                // 4 this notifies removal at position 5 and insertion at position 1. Nothing is
                // sent when the message is no longer in the list.
                int index = messages.indexOf(message);

                if (index > -1) {
                    message.updateTimestamp();

                    messages.remove(index);
                    messages.add(0, message);

                    int composesSize = composes.size();
                    notifyItemRemoved(index + composesSize);
                    notifyItemInserted(composesSize);

                    // Text messages are translated first when live translation is on and the
                    // message is not yet translated; every other case is sent as is.
                    if (message.getType() == CrispAPIMessageData.Type.TEXT
                            && liveTranslatedEnabled && !message.getTranslated()) {
                        CrispStore.getInstance().translateThenSend(message, liveTranslateTo,
                                liveTranslateFrom, listener);
                    } else {
                        CrispStore.getInstance().sendMessage(message, listener);
                    }
                }
            }
        });

        // Each message row posts a details event on long press and consumes the press.
        holder.setOnLongClickListener(view -> {
            EventBus.getDefault().post(new ShowMessageDetailsEvent(message));

            return true;
        });

        CrispAPIMessageData.Type contentType = message.getType();
        CrispAPIMessageContent messageContent = message.getContent();
        String contentURL;

        // Each instanceof block casts the content to the type its view kind was chosen for; only
        // blocks matching the holder's class run.
        if (holder instanceof AudioMessageViewHolder) {
            ((AudioMessageViewHolder) holder).setAudio((CrispAPIMessageAudioContent) messageContent);
        }

        if (holder instanceof EventMessageViewHolder) {
            ((EventMessageViewHolder) holder).setEvent((CrispAPIMessageEventContent) messageContent);
        }

        if (holder instanceof FieldMessageViewHolder) {
            ((FieldMessageViewHolder) holder).setField((CrispAPIMessageFieldContent) messageContent);
        }

        if (holder instanceof ImageMessageViewHolder) {
            contentURL = ((CrispAPIMessageFileContent) messageContent).getURL();

            // Failed images get no click; otherwise a tap opens the gallery with every image file
            // in the list, starting from this one.
            holder.setOnClickListener(hasError
                    ? null
                    : view -> EventBus.getDefault().post(
                    new GalleryShowEvent(imageContents(), (CrispAPIMessageFileContent) messageContent)
            ));

            ((ImageMessageViewHolder) holder).setImage(contentURL, glideManager);
        }

        if (holder instanceof AnimationMessageViewHolder) {
            contentURL = ((CrispAPIMessageAnimationContent) messageContent).getURL();

            ((AnimationMessageViewHolder) holder).setAnimation(contentURL, glideManager);
        }

        if (holder instanceof NoteMessageViewHolder) {
            ((NoteMessageViewHolder) holder).setNote((CrispAPIMessageNoteContent) messageContent,
                    message.getUserNickname());
        }

        if (holder instanceof PickerMessageViewHolder) {
            ((PickerMessageViewHolder) holder).setPicker((CrispAPIMessagePickerContent) messageContent);
        }

        if (holder instanceof CarouselMessageViewHolder) {
            ((CarouselMessageViewHolder) holder).setCarousel(
                    (CrispAPIMessageCarouselContent) messageContent, glideManager);
        }

        // Text holders also carry non-image files, and file rows never show translation state.
        if (holder instanceof TextMessageViewHolder) {
            TextMessageViewHolder textHolder = ((TextMessageViewHolder) holder);

            if (CrispAPIMessageData.Type.FILE == contentType) {
                textHolder.setFile((CrispAPIMessageFileContent) messageContent, glideManager);

                holder.setUntranslated();
            } else {
                CrispAPIMessageTextContent textContent = (CrispAPIMessageTextContent) messageContent;
                String originalText = textContent.getText();
                // A translation is shown only when live translation is on and the content already
                // holds one for the current language pair.
                String translated = !liveTranslatedEnabled
                        ? null
                        : textContent.getTranslation(liveTranslateFrom, liveTranslateTo);

                if (translated != null) {
                    textHolder.setText(translated);

                    holder.setTranslated(liveTranslateFrom, glideManager);
                } else {
                    textHolder.setText(originalText);

                    holder.setUntranslated();

                    // With no stored translation, a translation is requested for visitor messages
                    // and for messages flagged as translated, while the row shows the original
                    // text.
                    if (liveTranslatedEnabled && (isFromVisitor || message.getTranslated())) {
                        CrispStore.getInstance().translate(message, liveTranslateFrom, liveTranslateTo);
                    }
                }

                textHolder.setPreview(message.getPreview(), glideManager);
            }
        }
    }

    /**
     * Typing holders start their animations when a row enters the window and stop them when it
     * leaves; audio holders are told of both events.
     */
    @Override
    public void onViewAttachedToWindow(@NonNull MessageViewHolder holder) {
        if (holder instanceof AudioMessageViewHolder) {
            ((AudioMessageViewHolder) holder).onAttached();
        }

        if (holder instanceof ComposeMessageViewHolder) {
            ((ComposeMessageViewHolder) holder).startAnimations();
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull MessageViewHolder holder) {
        if (holder instanceof AudioMessageViewHolder) {
            ((AudioMessageViewHolder) holder).onDetached();
        }

        if (holder instanceof ComposeMessageViewHolder) {
            ((ComposeMessageViewHolder) holder).stopAnimations();
        }
    }

    /**
     * Typing rows come first, then each message's kind from ViewType.fromMessage.
     */
    @Override
    public synchronized int getItemViewType(int position) {
        int composeSize = composes.size();

        return position < composeSize
                ? ViewType.COMPOSE.ordinal()
                : ViewType.fromMessage(messages.get(position - composeSize)).ordinal();
    }

    /**
     * Typing rows plus messages; onBindViewHolder uses it to find the last row.
     */
    @Override
    public synchronized int getItemCount() {
        return composes.size() + messages.size();
    }

    /**
     * Only the UNLIMITED_HISTORY plugin matters here; no rows are rebound, so the flag reaches
     * rows at their next bind.
     */
    public void setPlugins(@NonNull List<CrispAPIPluginSubscriptionData.Plugin> plugins) {
        hasUnlimitedHistory = plugins.contains(CrispAPIPluginSubscriptionData.Plugin.UNLIMITED_HISTORY);
    }

    /**
     * Typing rows are refreshed first so composes.size() is current when
     * updateMessagesFromConversation computes message positions.
     */
    public void setConversation(@NonNull CrispAPIConversationData conversation) {
        this.conversation = conversation;

        updateComposing();
        updateMessagesFromConversation();
    }

    /**
     * The composing list is derived from the conversation together with this profile; nothing
     * happens until a conversation is set.
     */
    public void setUserProfile(@NonNull CrispAPIUserProfileData userProfile) {
        this.userProfile = userProfile;

        updateComposing();
    }

    /**
     * Stores both Locales as language tags, then rebinds every message row so text rows show
     * stored translations or request them.
     */
    public synchronized void startLiveTranslate(@NonNull Locale from, @NonNull Locale to) {
        liveTranslateFrom = EnvironmentUtils.getLanguageTag(from);
        liveTranslateTo = EnvironmentUtils.getLanguageTag(to);
        liveTranslatedEnabled = true;

        notifyMessagesChanged();
    }

    /**
     * Rebinding sends text rows back to their original text.
     */
    public synchronized void stopLiveTranslate() {
        liveTranslatedEnabled = false;

        notifyMessagesChanged();
    }

    private void notifyMessagesChanged() {
        // Rebind all message rows (compose rows excluded)
        int offset = composes.size();
        int size = messages.size();

        if (size > 0) {
            // A single row uses notifyItemChanged, otherwise one range call covers them all; an
            // empty list notifies nothing.
            if (size > 1) {
                notifyItemRangeChanged(offset, size);
            } else {
                notifyItemChanged(offset);
            }
        }
    }

    /**
     * Replaces the typing list from the conversation and notifies by size difference: rows common
     * to old and new are rebound, and the extra ones are inserted or removed at the end of the
     * typing block. Example: old 1 and new 3 notify change(0,1) and insert(1,2), then try to
     * scroll; old 2 and new 0 notify remove(0,2).
     */
    private synchronized void updateComposing() {
        if (null == conversation) return;

        List<CrispAPIConversationCompose.Visitor> oldComposes = this.composes;
        List<CrispAPIConversationCompose.Visitor> newComposes = conversation.getComposing(userProfile);
        int oldSize = oldComposes.size();
        int newSize = newComposes.size();

        this.composes = newComposes;

        if (newSize == oldSize) {
            if (oldSize > 0) notifyItemRangeChanged(0, oldSize);
        } else {
            if (newSize > oldSize) {
                if (oldSize > 0) notifyItemRangeChanged(0, oldSize);

                notifyItemRangeInserted(oldSize, newSize - oldSize); // Assume inserting new composes

                // Only growth of the typing block can trigger a scroll.
                scrollToComposing();
            } else {
                if (newSize > 0) notifyItemRangeChanged(0, newSize);

                notifyItemRangeRemoved(newSize, oldSize - newSize); // Assume removing old composes
            }
        }
    }

    private void scrollToComposing() {
        RecyclerView recyclerView = this.recyclerView != null ? this.recyclerView.get() : null;

        if (recyclerView == null) return;

        // The layout manager is cast without a type check, so this needs a LinearLayoutManager.
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        if (layoutManager == null) return;

        // RecyclerView returns NO_POSITION (-1) when no row is fully visible, which is below 3 and
        // also scrolls.
        int headMessageIndex = layoutManager.findFirstCompletelyVisibleItemPosition();

        // Scroll only if we are at less than 3 items from the most recent
        if (headMessageIndex < 3) recyclerView.smoothScrollToPosition(0);
    }

    /**
     * Rebinds only visitor message rows, batching runs of consecutive visitor messages. Example:
     * with 1 compose and messages visitor, visitor, operator, visitor it notifies range(1,2) and
     * then item 4.
     */
    private synchronized void updateMessagesFromConversation() {
        // Notify consecutive visitor messages by ranges
        int position = composes.size();
        int notifyStartFrom = -1;
        int notifyCount = 0;

        for (CrispAPIMessageData message : messages) {
            if (message.isFromVisitor()) {
                if (notifyStartFrom == -1) {
                    notifyStartFrom = position;
                }

                notifyCount++;
            } else {
                // A non-visitor message closes the current run; when no run is open the start is
                // -1 and updateMessagesInRange returns at once.
                updateMessagesInRange(notifyStartFrom, notifyCount);

                notifyStartFrom = -1;
                notifyCount = 0;
            }

            position++;
        }

        // Flushes a run that reaches the end of the list.
        updateMessagesInRange(notifyStartFrom, notifyCount);
    }

    private void updateMessagesInRange(int position, int count) {
        // -1 marks that no run is open; a count of 1 uses notifyItemChanged.
        if (position <= -1) return;

        if (count > 1) {
            notifyItemRangeChanged(position, count);
        } else {
            notifyItemChanged(position);
        }
    }

    public synchronized void setMessages(@NonNull List<CrispAPIMessageData> messages,
                                         boolean shouldReset) {
        // On reset, the failed messages currently held are appended to the incoming list and the
        // whole list is sorted with the message comparator, so unsent failures survive a reload.
        // The given list object itself is modified and becomes the adapter's list.
        if (shouldReset) {
            messages.addAll(messagesWithError());

            Collections.sort(messages, CrispAPIMessageData.getComparator());
        }

        int offset = composes.size();
        int oldSize = this.messages.size();
        int newSize = messages.size();

        this.messages = messages;

        // Rows are notified by count only: overlapping indices are rebound and the difference is
        // inserted or removed after them. Example with 1 compose, old 5 and new 8: change(1,5),
        // then insert(6,3).
        if (newSize == oldSize) {
            if (oldSize > 0) notifyItemRangeChanged(offset, oldSize);
        } else {
            if (newSize > oldSize) {
                if (oldSize > 0) notifyItemRangeChanged(offset, oldSize);

                notifyItemRangeInserted(offset + oldSize, newSize - oldSize); // Assume inserting new messages
            } else {
                if (newSize > 0) notifyItemRangeChanged(offset, newSize);

                notifyItemRangeRemoved(offset + newSize, oldSize - newSize); // Assume removing old messages
            }
        }
    }

    /**
     * Messages already present (found by indexOf) are replaced in place and their positions
     * recorded; new ones are appended after every existing row.
     */
    public synchronized void addMessages(@NonNull List<CrispAPIMessageData> messages, boolean notify) {
        int insertedCount = 0;
        ArrayList<Integer> changedPositions = new ArrayList<>();
        int offset = composes.size();
        // Taken before the loop, this is the adapter position of the first appended message.
        int lastInsertPosition = getItemCount();

        for (CrispAPIMessageData message : messages) {
            int index = this.messages.indexOf(message);

            if (index > -1) {
                this.messages.set(index, message);

                changedPositions.add(index + offset);
            } else {
                this.messages.add(message);

                insertedCount++;
            }
        }

        /*
          Don't notify changes right away (in previous loop); use cached positions from above, sort and
          notify in a compacted fashion to avoid blinking effect on RecyclerView.
         */
        int minPosition = -1;
        int maxPosition = -1;
        // Changed positions are sorted and merged into consecutive runs. Example: positions 3, 4,
        // 5 and 8 notify range(3,3) in the loop and range(8,1) after it.
        Collections.sort(changedPositions);

        for (Integer changedPosition : changedPositions) {
            if (minPosition == -1) {
                minPosition = changedPosition;
                maxPosition = changedPosition;
            } else {
                if (changedPosition == maxPosition + 1) {
                    maxPosition = changedPosition;
                } else {
                    // Notify previous range being ended
                    notifyItemRangeChanged(minPosition, maxPosition - minPosition + 1);

                    // Cache new range
                    minPosition = changedPosition;
                    maxPosition = changedPosition;
                }
            }
        }

        // Flushes the last open run; minPosition stays -1 when nothing changed.
        if (minPosition >= 0 && minPosition <= maxPosition) {
            notifyItemRangeChanged(minPosition, maxPosition - minPosition + 1);
        }

        if (insertedCount > 0) {
            notifyItemRangeInserted(lastInsertPosition, insertedCount);
        }
    }

    public synchronized void addMessage(@NonNull CrispAPIMessageData message) {
        // Update the message in place, or insert it at the head
        int offset = composes.size();
        int index = messages.indexOf(message);

        if (index > -1) {
            messages.set(index, message);

            // The message itself is passed as the change payload.
            notifyItemChanged(offset + index, message);
        } else {
            messages.add(0, message);

            int size = messages.size();

            notifyItemInserted(offset);

            if (size > 1) {
                // Ensure avatar or grouping is updated on next message
                notifyItemChanged(offset + 1);
            }
        }
    }

    /**
     * Finds the first message whose fingerprint equals oldFingerPrint and puts newMessage at the
     * same index; when none matches, the list and rows are left as they were.
     */
    public synchronized void updateMessage(@NonNull CrispAPIMessageData newMessage,
                                           @Nullable Long oldFingerPrint) {
        if (oldFingerPrint == null) {
            // Just add it if no fingerprint
            addMessage(newMessage);

            return;
        }

        ListIterator<CrispAPIMessageData> iterator = messages.listIterator();
        boolean updated = false;
        int index = -1;

        while (!updated && iterator.hasNext()) {
            int i = iterator.nextIndex();
            CrispAPIMessageData message = iterator.next();
            long fingerprint = message.getFingerprint();

            if (fingerprint == oldFingerPrint) {
                messages.set(i, newMessage);

                updated = true;
                index = i;
            }
        }

        if (updated) {
            int offset = composes.size();

            notifyItemChanged(offset + index, newMessage);
        }
    }

    /**
     * Removes the first message with the same fingerprint, then returns whether the list is now
     * empty, not whether anything was removed.
     */
    public synchronized boolean removeMessage(@NonNull CrispAPIMessageData message) {
        long fingerprint = message.getFingerprint();
        boolean removed = false;
        int size = messages.size();
        int index = -1;
        ListIterator<CrispAPIMessageData> iterator = messages.listIterator();

        while (!removed && iterator.hasNext()) {
            int i = iterator.nextIndex();
            CrispAPIMessageData itMessage = iterator.next();
            long itFingerprint = itMessage.getFingerprint();

            if (itFingerprint == fingerprint) {
                iterator.remove();

                removed = true;
                index = i;
            }
        }

        if (removed) {
            int offset = composes.size();

            notifyItemRemoved(offset + index);

            // size counts the messages before removal, so this holds when a message followed the
            // removed one; that message now sits at the same index.
            if (index < size - 1) {
                // Make sure to have avatar on next message
                notifyItemChanged(offset + index);
            }
        }

        return messages.isEmpty();
    }

    @NonNull
    private List<CrispAPIMessageFileContent> imageContents() {
        List<CrispAPIMessageFileContent> contents = new ArrayList<>();
        List<CrispAPIMessageData> allMessages = new ArrayList<>(messages);

        for (CrispAPIMessageData message : allMessages) {
            if (message.getType() != CrispAPIMessageData.Type.FILE) continue;

            CrispAPIMessageFileContent content =
                    (CrispAPIMessageFileContent) message.getContent();

            if (content.isImage()) {
                // Media is image, add to content list
                contents.add(content);
            }
        }

        return contents;
    }

    @NonNull
    private List<CrispAPIMessageData> messagesWithError() {
        List<CrispAPIMessageData> messagesWithError = new ArrayList<>();

        for (CrispAPIMessageData message : messages) {
            if (message.hasError()) messagesWithError.add(message);
        }

        return messagesWithError;
    }
}
