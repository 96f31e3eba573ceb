/*
 * Turns a date-keyed map of chat messages into one flat list of rows for a RecyclerView, with a
 * date header row before each day's messages. Welcome and typing-indicator entries get no header.
 * updatePositions walks the map once and records each row's kind and indexes. getItemViewType,
 * onBindViewHolder and messagePosition read those records. onBindViewHolder works out streak,
 * read-mark and operator-avatar state from the neighbouring messages of the same day. Each message
 * event reloads the map from DataCache, rebuilds the positions and redraws the whole list.
 */
package im.crisp.client.internal.ui.adapter.messages;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import im.crisp.client.R;
import im.crisp.client.internal.cache.DataCache;
import im.crisp.client.internal.data.ChatMessage;
import im.crisp.client.internal.data.Participant;
import im.crisp.client.internal.data.Settings;
import im.crisp.client.internal.data.content.AnimationContent;
import im.crisp.client.internal.data.content.AudioContent;
import im.crisp.client.internal.data.content.CarouselContent;
import im.crisp.client.internal.data.content.FieldContent;
import im.crisp.client.internal.data.content.FileContent;
import im.crisp.client.internal.data.content.PickerContent;
import im.crisp.client.internal.data.content.TextContent;
import im.crisp.client.internal.network.EventBus;
import im.crisp.client.internal.network.events.inbound.SettingsEvent;
import im.crisp.client.internal.utils.EnvironmentUtils;

import java.util.Objects;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Row type ids are ViewType ordinals: getItemViewType hands them out and onCreateViewHolder turns
 * them back with values(). Both sides therefore stay in step even if the enum constants are
 * reordered.
 */
public final class MessagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * DATE is the only type not derived from a ChatMessage. Every other constant is picked by
     * fromMessage from the message type and fingerprint.
     */
    private enum ViewType {
        DATE, MESSAGE_ANIMATION, MESSAGE_AUDIO, MESSAGE_FIELD, MESSAGE_FILE,
        MESSAGE_IDENTITY, MESSAGE_IMAGE, MESSAGE_PICKER, MESSAGE_TEXT, MESSAGE_TYPING, MESSAGE_CAROUSEL, MESSAGE_FEEDBACK;

        /**
         * Maps a message to its row type. FILE splits on whether the content is an image. PICKER
         * splits on the identity and feedback fingerprints. Any other type becomes a typing row
         * when it carries the typing-indicator fingerprint, and a text row otherwise.
         */
        private static ViewType fromMessage(ChatMessage message) {
            switch (message.getType()) {
                case ANIMATION:
                    return MESSAGE_ANIMATION;
                case AUDIO:
                    return MESSAGE_AUDIO;
                case FIELD:
                    return MESSAGE_FIELD;
                case FILE:
                    // The cast requires every FILE message to carry FileContent; any other content
                    // throws ClassCastException while positions are built.
                    if (((FileContent) message.getContent()).isImage()) {
                        return MESSAGE_IMAGE;
                    } else {
                        return MESSAGE_FILE;
                    }
                case PICKER:
                    long fingerprint = message.getFingerprint();
                    // The identity and feedback prompts are pickers recognised only by their fixed
                    // fingerprints, so a plain picker must never reuse either value.
                    if (fingerprint == EnvironmentUtils.IDENTITY_MESSAGE_FINGERPRINT) {
                        return MESSAGE_IDENTITY;
                    } else if (fingerprint == EnvironmentUtils.FEEDBACK_MESSAGE_FINGERPRINT) {
                        return MESSAGE_FEEDBACK;
                    } else {
                        return MESSAGE_PICKER;
                    }
                case CAROUSEL:
                    return MESSAGE_CAROUSEL;
                default:
                    // Covers TEXT and any type without its own case, so an unknown message type is
                    // drawn as text.
                    return message.getFingerprint() == EnvironmentUtils.TYPING_INDICATOR_MESSAGE_FINGERPRINT ? MESSAGE_TYPING : MESSAGE_TEXT;
            }
        }

        /**
         * Types whose failed delivery the click listener retries through EventBus.updateMessage
         * rather than resendMessage.
         */
        private static boolean isUpdatableMessage(ViewType type) {
            switch (type) {
                case MESSAGE_FIELD:
                case MESSAGE_IDENTITY:
                case MESSAGE_PICKER:
                    return true;
                default:
                    return false;
            }
        }

        /**
         * Only these types are inspected by isLastMessageRead when it looks for a later own read
         * message. Pickers, audio, carousels and other rows are skipped.
         */
        private static boolean isUserMessage(ViewType type) {
            switch (type) {
                case MESSAGE_ANIMATION:
                case MESSAGE_TEXT:
                case MESSAGE_FILE:
                case MESSAGE_IMAGE:
                    return true;
                default:
                    return false;
            }
        }
    }

    /**
     * Immutable record of one adapter row, built by updatePositions and looked up by adapter
     * position or fingerprint.
     */
    private static final class ViewPosition {
        private final ViewType type;

        /**
         * Index of the row's date entry in messagesByDate iteration order. Welcome and typing
         * dates are counted too, so it matches the toArray indexes used in onBindViewHolder.
         */
        private final int datePosition;

        /**
         * Index within that day's message list; -1 for date header rows.
         */
        private final int messagePosition;
        /**
         * The row's adapter position, returned by messagePosition for scrolling and focusing.
         */
        private final int absolutePosition;

        private ViewPosition(ViewType type, int datePosition, int messagePosition, int absolutePosition) {
            this.type = type;
            this.datePosition = datePosition;
            this.messagePosition = messagePosition;
            this.absolutePosition = absolutePosition;
        }

        /**
         * Header rows carry no message, hence messagePosition -1.
         */
        private static ViewPosition datePosition(int datePosition, int absolutePosition) {
            return new ViewPosition(ViewType.DATE, datePosition, -1, absolutePosition);
        }

        private static ViewPosition messagePosition(
                @NonNull ChatMessage message, int datePosition, int messagePosition,
                int absolutePosition) {
            // The view type is fixed here from the message as it is at build time; a changed
            // message only changes type after the next updatePositions.
            return new ViewPosition(ViewType.fromMessage(message), datePosition, messagePosition, absolutePosition);
        }
    }

    /**
     * Set only while attached to a RecyclerView; the focus methods do nothing while it is null.
     */
    @Nullable
    private RecyclerView recyclerView;

    /**
     * Days in ascending date order, each with its messages in display order. Replaced wholesale by
     * reloadData, never edited here.
     */
    @NonNull
    private TreeMap<Date, ArrayList<ChatMessage>> messagesByDate;

    /**
     * One entry per row, indexed by adapter position. It must be rebuilt whenever messagesByDate
     * changes, or positions and getItemCount disagree.
     */
    @NonNull
    private ArrayList<ViewPosition> positions;

    /**
     * Fingerprint to row lookup. If two messages share a fingerprint, the later row overwrites the
     * earlier one.
     */
    @NonNull
    private TreeMap<Long, ViewPosition> messagePositions;

    /**
     * Null means no settings yet; read marks are then shown by default.
     */
    @Nullable
    private SettingsEvent settings;

    /**
     * Uses the given map directly rather than DataCache. The cache is read only on the first
     * reloadData.
     */
    public MessagesAdapter(
            @NonNull TreeMap<Date, ArrayList<ChatMessage>> initialMessages,
            @Nullable SettingsEvent settings
    ) {
        messagesByDate = initialMessages;
        this.settings = settings;
        // Positions must exist before the RecyclerView asks for item types or binds rows.
        updatePositions();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        // Kept so focusMessage and focusIdentity can find on-screen holders by adapter position.
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        this.recyclerView = null;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        // viewType is an ordinal from getItemViewType, so the lookup stays in range.
        switch (ViewType.values()[viewType]) {
            case MESSAGE_FIELD: {
                // Each message row shares one outer layout. Its placeholder ViewStub is swapped
                // for the content layout of the type.
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.crisp_sdk_row_message_content, parent, false);
                ViewStub stub = itemView.findViewById(R.id.crisp_sdk_message_content_placeholder);
                // Params must be set before inflate, because ViewStub hands its layout params to
                // the inflated view. Full-width types (field, identity, picker, feedback,
                // carousel) use MATCH_PARENT, and bubble-like types wrap their content.
                stub.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                stub.setLayoutResource(R.layout.crisp_sdk_message_content_field);
                stub.inflate();
                holder = new FieldMessageViewHolder(itemView);
                break;
            }
            case MESSAGE_IDENTITY: {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.crisp_sdk_row_message_content, parent, false);
                ViewStub stub = itemView.findViewById(R.id.crisp_sdk_message_content_placeholder);
                stub.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                // Identity and feedback rows share the same ask layout and differ only in their
                // holder class.
                stub.setLayoutResource(R.layout.crisp_sdk_message_content_ask);
                stub.inflate();
                holder = new IdentityMessageViewHolder(itemView);
                break;
            }
            case MESSAGE_PICKER: {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.crisp_sdk_row_message_content, parent, false);
                ViewStub stub = itemView.findViewById(R.id.crisp_sdk_message_content_placeholder);
                stub.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                stub.setLayoutResource(R.layout.crisp_sdk_message_content_picker);
                stub.inflate();
                holder = new PickerMessageViewHolder(itemView);
                break;
            }
            case MESSAGE_ANIMATION: {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.crisp_sdk_row_message_content, parent, false);
                ViewStub stub = itemView.findViewById(R.id.crisp_sdk_message_content_placeholder);
                stub.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                stub.setLayoutResource(R.layout.crisp_sdk_message_content_animation);
                stub.inflate();
                holder = new AnimationMessageViewHolder(itemView);
                break;
            }
            case MESSAGE_FILE: {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.crisp_sdk_row_message_content, parent, false);
                ViewStub stub = itemView.findViewById(R.id.crisp_sdk_message_content_placeholder);
                stub.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                stub.setLayoutResource(R.layout.crisp_sdk_message_content_file);
                stub.inflate();
                holder = new FileMessageViewHolder(itemView);
                break;
            }
            case MESSAGE_IMAGE: {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.crisp_sdk_row_message_content, parent, false);
                ViewStub stub = itemView.findViewById(R.id.crisp_sdk_message_content_placeholder);
                stub.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                stub.setLayoutResource(R.layout.crisp_sdk_message_content_image);
                stub.inflate();
                holder = new ImageMessageViewHolder(itemView);
                break;
            }
            case MESSAGE_TEXT: {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.crisp_sdk_row_message_content, parent, false);
                ViewStub stub = itemView.findViewById(R.id.crisp_sdk_message_content_placeholder);
                stub.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                stub.setLayoutResource(R.layout.crisp_sdk_message_content_text);
                stub.inflate();
                holder = new TextMessageViewHolder(itemView);
                break;
            }
            case DATE: {
                // Date headers use their own row layout with no ViewStub.
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.crisp_sdk_row_message_date, parent, false);
                holder = new DateViewHolder(itemView);
                break;
            }
            case MESSAGE_AUDIO: {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.crisp_sdk_row_message_content, parent, false);
                ViewStub stub = itemView.findViewById(R.id.crisp_sdk_message_content_placeholder);
                stub.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                stub.setLayoutResource(R.layout.crisp_sdk_message_content_audio);
                stub.inflate();
                holder = new AudioMessageViewHolder(itemView);
                break;
            }
            case MESSAGE_FEEDBACK: {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.crisp_sdk_row_message_content, parent, false);
                ViewStub stub = itemView.findViewById(R.id.crisp_sdk_message_content_placeholder);
                stub.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                stub.setLayoutResource(R.layout.crisp_sdk_message_content_ask);
                stub.inflate();
                holder = new FeedbackMessageViewHolder(itemView);
                break;
            }
            case MESSAGE_TYPING: {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.crisp_sdk_row_message_content, parent, false);
                ViewStub stub = itemView.findViewById(R.id.crisp_sdk_message_content_placeholder);
                stub.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                stub.setLayoutResource(R.layout.crisp_sdk_message_content_typing);
                stub.inflate();
                holder = new TypingMessageViewHolder(itemView);
                break;
            }
            case MESSAGE_CAROUSEL: {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.crisp_sdk_row_message_content, parent, false);
                ViewStub stub = itemView.findViewById(R.id.crisp_sdk_message_content_placeholder);
                stub.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                stub.setLayoutResource(R.layout.crisp_sdk_message_content_carousel);
                stub.inflate();
                holder = new CarouselMessageViewHolder(itemView);
                break;
            }
        }

        // Every ViewType constant has a case above, so holder is set for any ordinal
        // getItemViewType returns.
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DateViewHolder) {
            // Converting the key set to an array on each bind costs time linear in the number of
            // days. The index is valid only while positions was built from this same map.
            Date date = (Date) messagesByDate.keySet().toArray()[positions.get(position).datePosition];
            ((DateViewHolder) holder).setDate(date);
            return;
        }

        // Any non-date holder is a message row, so viewPosition has a real messagePosition here.
        ViewPosition viewPosition = positions.get(position);
        List<ChatMessage> dateMessages = getMessagesOfDay(viewPosition);
        ChatMessage message = getMessage(dateMessages, viewPosition);

        long fingerprint = message.getFingerprint();
        boolean isMe = message.isFromMe();
        Participant user = message.getUser();
        // Only own read messages can show the mark, and only the last of them: isLastMessageRead
        // returns false when a later own read message exists.
        boolean isLastRead = isMe && message.isRead() && isLastMessageRead(position);
        // Welcome and typing rows count as the last of their day whatever their index. For a day
        // of 3 messages, index 2 is last and indexes 0 and 1 are not.
        boolean isLastOfTheDay = fingerprint == EnvironmentUtils.WELCOME_MESSAGE_FINGERPRINT
                || fingerprint == EnvironmentUtils.TYPING_INDICATOR_MESSAGE_FINGERPRINT
                || viewPosition.messagePosition == dateMessages.size() - 1;
        ChatMessage previousOfTheDay = null;
        // Welcome and typing rows never look back, so they always start a new streak unless their
        // user is null.
        if (fingerprint != EnvironmentUtils.WELCOME_MESSAGE_FINGERPRINT
                && fingerprint != EnvironmentUtils.TYPING_INDICATOR_MESSAGE_FINGERPRINT
                && viewPosition.messagePosition > 0) {
            previousOfTheDay = dateMessages.get(viewPosition.messagePosition - 1);
        }
        ChatMessage nextOfTheDay = null;
        if (!isLastOfTheDay) {
            // Safe only because isLastOfTheDay already covers the final index. At index 2 of 3
            // this is never reached.
            nextOfTheDay = dateMessages.get(viewPosition.messagePosition + 1);
        }

        // A streak is a run of consecutive same-day messages from the same Participant, compared
        // with Objects.equals.
        boolean isLastOfStreak = isLastOfTheDay || !isSameUser(user, nextOfTheDay);
        // With no previous message, the user is compared with null. A null user therefore does not
        // start a streak, because Objects.equals treats two nulls as equal.
        boolean isFirstOfStreak = !isSameUser(user, previousOfTheDay);

        MessageViewHolder messageViewHolder = (MessageViewHolder) holder;
        messageViewHolder.setIsMe(isMe);
        // Operator identity comes only from messages flagged as from an operator. Visitor messages
        // always take the else branch.
        Participant operator = message.isFromOperator() ? message.getUser() : null;
        if (operator != null) {
            // The welcome message always shows its operator and the typing row never does. Other
            // operator messages show it only at the start of a streak.
            boolean isOperatorVisible = fingerprint == EnvironmentUtils.WELCOME_MESSAGE_FINGERPRINT
                    || (fingerprint != EnvironmentUtils.TYPING_INDICATOR_MESSAGE_FINGERPRINT && isFirstOfStreak);
            if (isOperatorVisible) {
                // The operator is set only when visible. A recycled holder may keep an older
                // operator while its avatar is hidden.
                messageViewHolder.setOperator(operator);
            }
            messageViewHolder.setOperatorVisibility(isOperatorVisible);
            // Operator rows show only delivery state. The read-mark variant of setStatus is used
            // for other rows.
            messageViewHolder.setStatus(message.isDeliveryFailed(), message.isDelivering());
        } else {
            messageViewHolder.setOperatorVisibility(false);
            // The read mark is allowed when settings are missing, otherwise as the settings
            // decide.
            messageViewHolder.setStatus(isLastRead, settings == null || settings.shouldShowReadMark(),
                    message.isDeliveryFailed(), message.isDelivering());
        }
        // Spacing depends on streak and day ends, so it is recomputed on every bind rather than
        // kept in the holder.
        messageViewHolder.updateMargins(isLastOfStreak, isLastOfTheDay);

        // Rebinding replaces the listener, so it always acts on the message bound last. A tap does
        // something only for a failed delivery that is not being retried.
        holder.itemView.setOnClickListener(view -> {
            if (message.isDeliveryFailed() && !message.isDelivering()) {
                if (isMe) {
                    EventBus.getInstance().resendMessage(message);
                } else if (ViewType.isUpdatableMessage(viewPosition.type)) {
                    EventBus.getInstance().updateMessage(message.getFingerprint(), message.getContent());
                }
            }
        });

        // Each content cast must match the holder chosen by fromMessage. Picker holders are tested
        // before the ask holders, and whichever holder is an AskMessageViewHolder gets the
        // PickerContent. Holders matching no branch get only the shared state set above.
        if (holder instanceof TextMessageViewHolder) {
            TextMessageViewHolder textHolder = (TextMessageViewHolder) holder;
            textHolder.setText(((TextContent) message.getContent()).getText());
            textHolder.setPreview(message.getPreview());
        } else if (holder instanceof AnimationMessageViewHolder) {
            ((AnimationMessageViewHolder) holder).setGIF((AnimationContent) message.getContent());
        } else if (holder instanceof AudioMessageViewHolder) {
            ((AudioMessageViewHolder) holder).setAudio((AudioContent) message.getContent());
        } else if (holder instanceof FieldMessageViewHolder) {
            ((FieldMessageViewHolder) holder).setContent((FieldContent) message.getContent(), message.getFingerprint());
        } else if (holder instanceof FileMessageViewHolder) {
            ((FileMessageViewHolder) holder).setFile((FileContent) message.getContent());
        } else if (holder instanceof ImageMessageViewHolder) {
            ((ImageMessageViewHolder) holder).setImage((FileContent) message.getContent());
        } else if (holder instanceof PickerMessageViewHolder) {
            ((PickerMessageViewHolder) holder).setContent((PickerContent) message.getContent(), message.getFingerprint());
        } else if (holder instanceof AskMessageViewHolder) {
            ((AskMessageViewHolder) holder).setContent((PickerContent) message.getContent(), message.getFingerprint());
        } else if (holder instanceof CarouselMessageViewHolder) {
            ((CarouselMessageViewHolder) holder).setContent((CarouselContent) message.getContent());
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        // Audio holders get attach and detach hooks that follow their on-screen time.
        if (holder instanceof AudioMessageViewHolder) {
            ((AudioMessageViewHolder) holder).onAttached();
        }
        // Typing dots animate only while the row is in a window; the detach hook below stops them.
        if (holder instanceof TypingMessageViewHolder) {
            ((TypingMessageViewHolder) holder).startAnimations();
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        // Counterpart of onViewAttachedToWindow, so nothing keeps running for rows scrolled off
        // screen.
        if (holder instanceof AudioMessageViewHolder) {
            ((AudioMessageViewHolder) holder).onDetached();
        }
        if (holder instanceof TypingMessageViewHolder) {
            ((TypingMessageViewHolder) holder).stopAnimations();
        }
    }

    @Override
    public int getItemCount() {
        // Recounts from messagesByDate instead of positions.size(). Same rule: one header per day
        // except welcome and typing dates, plus one row per message. Both counts agree once
        // updatePositions has run on the current map.
        int count = 0;
        for (Map.Entry<Date, ArrayList<ChatMessage>> entry : messagesByDate.entrySet()) {
            Date date = entry.getKey();
            if (!date.equals(EnvironmentUtils.WELCOME_MESSAGE_DATE)
                    && !date.equals(EnvironmentUtils.TYPING_INDICATOR_DATE)) {
                count++;
            }
            count += entry.getValue().size();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // positions must cover every index below getItemCount, or this throws.
        return positions.get(position).type.ordinal();
    }

    /**
     * Update the SDK's {@link Settings} mapped to {@link SettingsEvent}
     *
     * @param settings Event representing the current {@link Settings}.
     */
    public void setSettings(@Nullable SettingsEvent settings) {
        // No redraw is triggered; the new read-mark setting shows on the next bind.
        this.settings = settings;
    }

    /**
     * All event methods ignore their argument and reload everything from DataCache, so the cache
     * must already hold the change when they are called.
     */
    public void addMessage(@SuppressWarnings("unused") ChatMessage message) {
        reloadData();
    }

    public void messageDeliveryFailed(@SuppressWarnings("unused") ChatMessage message) {
        reloadData();
    }

    public void deliveredMessage(@SuppressWarnings("unused") ChatMessage message) {
        reloadData();
    }

    public void readMessages(@SuppressWarnings("unused") List<Long> fingerprints) {
        reloadData();
    }

    public void updateMessage(@SuppressWarnings("unused") ChatMessage message) {
        reloadData();
    }

    public void messageDeleted(@SuppressWarnings("unused") ChatMessage message) {
        reloadData();
    }

    /**
     * Gets the absolute position of a message in a list.
     *
     * @param fingerprint The message {@link ChatMessage#getFingerprint() fingerprint}.
     * @return The position of a message in a list, or {@code -1} if it is not found.
     */
    public int messagePosition(long fingerprint) {
        // The result is the row position at the last rebuild, so it can be stale until the next
        // reloadData.
        ViewPosition viewPosition = messagePositions.get(fingerprint);
        return viewPosition != null ? viewPosition.absolutePosition : -1;
    }

    /**
     * Returns a list of the unread messages id in the adapter
     *
     * @param lastVisiblePosition last visible position in the list.
     */
    public List<Long> getUnreadMessages(int lastVisiblePosition) {
        ArrayList<Long> fingerprints = new ArrayList<>();

        // cursor counts rows the same way updatePositions assigns absolute positions.
        int cursor = 0;

        // Iterates a copy of the map's entries, so a replaced messagesByDate does not affect this
        // walk. The day lists themselves are shared.
        TreeMap<Date, ArrayList<ChatMessage>> localMessageByDate = new TreeMap<>(messagesByDate);
        Iterator<Map.Entry<Date, ArrayList<ChatMessage>>> iterator = localMessageByDate.entrySet().iterator();

        // Stops before a day whose header would lie beyond the visible range.
        while (iterator.hasNext() && cursor <= lastVisiblePosition) {

            Map.Entry<Date, ArrayList<ChatMessage>> entry = iterator.next();
            Date date = entry.getKey();
            // Welcome and typing days have no header row, so the cursor does not advance for them.
            if (!date.equals(EnvironmentUtils.WELCOME_MESSAGE_DATE)
                    && !date.equals(EnvironmentUtils.TYPING_INDICATOR_DATE)) {
                cursor++;
            }

            Iterator<ChatMessage> messageIterator = entry.getValue().iterator();

            while (messageIterator.hasNext()) {
                // cursor is the absolute position of the next message before the increment. For
                // one day of 3 messages and lastVisiblePosition 2, messages at positions 1 and 2
                // are checked. The third overshoots, cursor is set back to 3, and the outer loop
                // ends.
                if (cursor++ > lastVisiblePosition) {
                    // Reached current already displayed last message position
                    cursor--;
                    break;
                }
                ChatMessage message = messageIterator.next();
                if (message.isVisitorUnread()) {
                    fingerprints.add(message.getFingerprint());
                }
            }
        }

        return fingerprints;
    }

    public void focusMessage(int position) {
        if (recyclerView != null) {
            // Returns null when the row is not laid out, so nothing is focused for off-screen
            // positions.
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
            if (holder instanceof MessageViewHolder) {
                ((MessageViewHolder) holder).focus();
            }
        }
    }

    public void focusIdentity(int position, @NonNull Settings.IdentifyMethod method) {
        if (recyclerView != null) {
            // Only identity prompt rows can focus an identify method; other holders at that
            // position are ignored.
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
            if (holder instanceof IdentityMessageViewHolder) {
                ((IdentityMessageViewHolder) holder).focusIdentity(method);
            }
        }
    }

    private void reloadData() {
        // DataCache is the source of truth after construction; the map passed to the constructor
        // is discarded here.
        messagesByDate = DataCache.getInstance().getMessagesByDate();
        updatePositions();
        // A full refresh, because positions of any row may have shifted; no finer change
        // notifications are available here.
        notifyDataSetChanged();
    }

    private void updatePositions() {
        positions = new ArrayList<>();
        messagePositions = new TreeMap<>();

        // currentDate advances for every map entry, headers or not, so it stays an index into the
        // map's entry order.
        int currentDate = 0;
        int currentAbsolute = 0;

        for (Map.Entry<Date, ArrayList<ChatMessage>> entry : messagesByDate.entrySet()) {
            ViewPosition position;
            Date date = entry.getKey();
            // Welcome and typing entries take no header row but still take a date index.
            if (!date.equals(EnvironmentUtils.WELCOME_MESSAGE_DATE)
                    && !date.equals(EnvironmentUtils.TYPING_INDICATOR_DATE)) {
                position = ViewPosition.datePosition(currentDate, currentAbsolute);
                positions.add(position);
                currentAbsolute++;
            }

            int currentMessage = 0;
            for (ChatMessage message : entry.getValue()) {
                // The post-increment gives the first message of each day index 0.
                position = ViewPosition.messagePosition(message, currentDate, currentMessage++, currentAbsolute);
                positions.add(position);
                // Same fingerprint twice means only the last row is found by messagePosition.
                messagePositions.put(message.getFingerprint(), position);
                currentAbsolute++;
            }

            // Must also advance for skipped-header days to keep datePosition aligned with toArray
            // in onBindViewHolder.
            currentDate++;
        }
    }

    @NonNull
    private List<ChatMessage> getMessagesOfDay(@NonNull ViewPosition viewPosition) {
        // Rebuilds an array of all entries on each call, so the cost is linear in the number of
        // days. It works only while positions matches the current map.
        return ((Map.Entry<Date, ArrayList<ChatMessage>>) messagesByDate.entrySet().toArray()[viewPosition.datePosition]).getValue();
    }

    @NonNull
    private ChatMessage getMessage(@NonNull List<ChatMessage> messages, @NonNull ViewPosition viewPosition) {
        return messages.get(viewPosition.messagePosition);
    }

    /**
     * Returns true when no later own read message exists, so the read mark is shown on only one
     * row.
     */
    private boolean isLastMessageRead(int currentPosition) {
        // A negative position counts as last read without scanning.
        if (currentPosition < 0) {
            return true;
        }

        boolean hasRead = false;
        int totalItem = positions.size() - 1;

        // Scans forward from the row after currentPosition and stops at the first own read message
        // found.
        while (!hasRead && currentPosition < totalItem) {
            ViewPosition position = positions.get(++currentPosition);
            if (ViewType.isUserMessage(position.type)) {
                ChatMessage message = getMessage(getMessagesOfDay(position), position);
                // A later operator message leaves hasRead false, so scanning continues past it.
                hasRead = message.isFromMe() && message.isRead();
            }
        }

        // Example: own read texts at rows 5 and 7 with an operator text at 6. For row 5 the scan
        // finds row 7 and returns false; for row 7 nothing follows and it returns true.
        return !hasRead;
    }

    private boolean isSameUser(@Nullable Participant user, @Nullable ChatMessage message) {
        // A missing neighbour compares as a null user, so the edges of a day break streaks for
        // non-null users.
        return Objects.equals(user, message != null ? message.getUser() : null);
    }

}
