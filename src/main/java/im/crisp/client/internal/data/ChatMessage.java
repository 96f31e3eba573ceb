package im.crisp.client.internal.data;

import android.content.Context;

import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import im.crisp.client.Crisp;
import im.crisp.client.internal.cache.DataCache;
import im.crisp.client.internal.data.content.AnimationContent;
import im.crisp.client.internal.data.content.AudioContent;
import im.crisp.client.internal.data.content.CarouselContent;
import im.crisp.client.internal.data.content.Content;
import im.crisp.client.internal.data.content.FieldContent;
import im.crisp.client.internal.data.content.FileContent;
import im.crisp.client.internal.data.content.PickerContent;
import im.crisp.client.internal.data.content.TextContent;
import im.crisp.client.internal.network.events.inbound.SessionJoinedEvent;
import im.crisp.client.internal.network.events.inbound.SettingsEvent;
import im.crisp.client.internal.network.serial.GsonUtils;
import im.crisp.client.internal.utils.EnvironmentUtils;
import im.crisp.client.internal.utils.Theme;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Java serialization goes through writeObject and readObject, which store JSON from the transient
 * Gson instance rather than the default field layout.
 */
public final class ChatMessage implements Serializable {
    /** A message sender. */
    public enum From {
        @SerializedName("user")     USER,
        @SerializedName("operator") OPERATOR
    }

    /** The origin of a message. */
    public static final class Origin {
        public enum Type {
            @SerializedName("network")  NETWORK ("network"),
            @SerializedName("chat")     CHAT    ("chat"),
            @SerializedName("diff")     DIFF    ("diff"),
            @SerializedName("email")    EMAIL   ("email"),
            @SerializedName("history")  HISTORY ("history"),
            @SerializedName("other")    OTHER   ("other");

            Type(String value) {
                this.value = value;
            }

            /** The raw value of the enumerated item. */
            public final String getValue() { return value; }

            private final String value;
        }

        /** The origin type. */
        private Type   type;
        /** The raw value of the enumerated item. */
        private final String value;

        /** Construct a new {@link Origin} object. */
        public Origin(String value) {
            // Maps a raw origin string to its enum item; an unknown value becomes OTHER while
            // keeping the raw string. A null value throws NullPointerException.
            for (Type type : Type.values()) {
                if (value.equals(type.getValue())) {
                    this.type = type; // The String <value> points to an enumerated item.
                    break;
                }
            }
            if (this.type == null) {
                this.type = Type.OTHER; // Fallback option.
            }
            this.value = value;
        }

        /** Construct a new {@link Origin} object. */
        public Origin(Type type) {
            this.type  = type;
            this.value = type.getValue();
        }

        /** @return The origin type. */
        public Type   getType()  { return type; }
        /** @return The raw value of the enumerated item. */
        public String getValue() { return value; }
    }

    /** The type of a message. */
    public enum Type {
        @SerializedName("text")      TEXT ("text"),
        @SerializedName("file")      FILE ("file"),
        @SerializedName("animation") ANIMATION ("animation"),
        @SerializedName("audio")     AUDIO ("audio"),
        @SerializedName("picker")    PICKER ("picker"),
        @SerializedName("field")     FIELD("field"),
        @SerializedName("carousel")  CAROUSEL("carousel");

        /** Mapping table between object classes & message types. */
        public final static Map<Class, Type> CLASS_TO_TYPE;
        /** Mapping table between message types & object classes. */
        public final static Map<Type, Class> TYPE_TO_CLASS;

        Type(String key) {
            this.key = key;
        }


        /** @return The raw key, used for storing the Content as JSON data. */
        public final String getKey() { return key; }

        /** The raw key, used for storing the Content as JSON data. */
        private final String key;

        static {
            // Both maps must stay in step; a content class missing from CLASS_TO_TYPE gives a null
            // message type.
            CLASS_TO_TYPE = new HashMap<>();
            CLASS_TO_TYPE.put(TextContent.class,        TEXT);
            CLASS_TO_TYPE.put(FileContent.class,        FILE);
            CLASS_TO_TYPE.put(AnimationContent.class,   ANIMATION);
            CLASS_TO_TYPE.put(AudioContent.class,       AUDIO);
            CLASS_TO_TYPE.put(PickerContent.class,      PICKER);
            CLASS_TO_TYPE.put(FieldContent.class,       FIELD);
            CLASS_TO_TYPE.put(CarouselContent.class,    CAROUSEL);

            TYPE_TO_CLASS = new HashMap<>();
            TYPE_TO_CLASS.put(TEXT,         TextContent.class);
            TYPE_TO_CLASS.put(FILE,         FileContent.class);
            TYPE_TO_CLASS.put(ANIMATION,    AnimationContent.class);
            TYPE_TO_CLASS.put(AUDIO,        AudioContent.class);
            TYPE_TO_CLASS.put(PICKER,       PickerContent.class);
            TYPE_TO_CLASS.put(FIELD,        FieldContent.class);
            TYPE_TO_CLASS.put(CAROUSEL,     CarouselContent.class);
        }
    }

    public static final String CONTENT_FIELD                            = "content";
    public static final String FINGERPRINT_FIELD                        = "fingerprint";
    public static final String FROM_FIELD                               = "from";
    public static final String IS_ME_FIELD                              = "is_me";
    public static final String ORIGIN_FIELD                             = "origin";
    public static final String PREVIEW_FIELD                            = "preview";
    public static final String TIMESTAMP_FIELD                          = "timestamp";
    public static final String TYPE_FIELD                               = "type";
    public static final String READ_FIELD                               = "read";
    public static final String USER_FIELD                               = "user";
    public static final String REMOVED_FIELD                            = "removed";
    public static final String TRANSIENT_SENDTIMESTAMP_FIELD            = "sendTimestamp";
    public static final String TRANSIENT_DELIVERING_FIELD               = "delivering";
    public static final String TRANSIENT_DELIVERYFAILED_FIELD           = "deliveryFailed";
    public static final String TRANSIENT_ISFIRSTMESSAGESTREAK_FIELD     = "isFirstMessageStreak";
    public static final String TRANSIENT_ISLASTMESSAGESTREAK_FIELD      = "isLastMessageStreak";
    public static final String TRANSIENT_DISPLAYREADMARK_FIELD          = "displayReadMark";

    /** Specifies the mime type of the message's content. */
    @SerializedName(TYPE_FIELD)
    private Type type;

    /** Specifies whether the message's sender is an operator. */
    @SerializedName(FROM_FIELD)
    private From from;

    /** Indicates whether the message's sender is the current user. */
    @SerializedName(IS_ME_FIELD)
    private boolean isMe;

    /** Specifies the medium from which the message originates. */
    @SerializedName(ORIGIN_FIELD)
    private Origin origin;

    /** The list of preview objects for displaying notifications and overviews. */
    @SerializedName(PREVIEW_FIELD)
    private List<Preview> preview;

    /** Contains the message's actual content. */
    @SerializedName(CONTENT_FIELD)
    private Content content;

    /** The date and time at which the message was sent. */
    @SerializedName(TIMESTAMP_FIELD)
    private Date timestamp;

    /** The fingerprint identifying the message. */
    @SerializedName(FINGERPRINT_FIELD)
    private long fingerprint;

    /** Indicates whether the message has been already read. */
    @SerializedName(READ_FIELD)
    private boolean read;

    /** Indicates the sender's user details. */
    @SerializedName(USER_FIELD)
    private Participant user;

    /** Indicates whether the message has been removed. */
    @SerializedName(REMOVED_FIELD)
    private boolean removed;

    /* Transient data, only stored in RAM. */

    /** The date and time at which the message was sent.  Used for updating timestamps. */
    @SerializedName(TRANSIENT_SENDTIMESTAMP_FIELD)
    private transient Date sendTimestamp;

    /** Indicates whether the message is being delivered.  Only applicable to locally sent messages. */
    @SerializedName(TRANSIENT_DELIVERING_FIELD)
    private transient boolean delivering;

    /** Indicates whether the message's delivery failed.  Only applicable to locally sent messages. */
    @SerializedName(TRANSIENT_DELIVERYFAILED_FIELD)
    private transient boolean deliveryFailed;

    /** Indicates whether the message can be grouped with another message from the same chain. */
    @SerializedName(TRANSIENT_ISFIRSTMESSAGESTREAK_FIELD)
    private transient boolean isFirstMessageStreak;

    /** Indicates whether the message can be grouped with another message from the same chain. */
    @SerializedName(TRANSIENT_ISLASTMESSAGESTREAK_FIELD)
    private transient boolean isLastMessageStreak = true;

    /** Indicates whether a read mark must be displayed under this message. */
    @SerializedName(TRANSIENT_DISPLAYREADMARK_FIELD)
    private transient boolean displayReadMark = false;


    static final long serialVersionUID = 1L;

    /**
     * Gson type token needed to deserialize a generic List of Preview.
     */
    public static final java.lang.reflect.Type PREVIEW_LIST_TYPE = new TypeToken<List<Preview>>(){}.getType();


    public ChatMessage(
        Content content, long fingerprint, From from, boolean isMe, Origin origin, List<Preview> preview,
        Date timestamp, Type type, boolean read, Participant user
    ) {
        this(content, fingerprint, from, isMe, origin, preview, timestamp, type, read, user, false);
    }

    public ChatMessage(
        Content content, long fingerprint, From from, boolean isMe, Origin origin, List<Preview> preview,
        Date timestamp, Type type, boolean read, Participant user, boolean removed
    ) {
        this.content     = content;
        this.fingerprint = fingerprint;
        this.from        = from;
        this.isMe        = isMe;
        this.origin      = origin;
        this.preview     = preview;
        this.timestamp   = timestamp;
        // The send timestamp starts equal to the message timestamp and may later be updated on its
        // own.
        this.sendTimestamp = this.timestamp;
        this.type        = type;
        this.read        = read;
        this.user        = user;
        this.removed     = removed;
    }

    /** Construct a new {@link ChatMessage} object, representing a message sent within the given session. */
    private ChatMessage(
        SessionJoinedEvent sessionEvent, Origin origin, Content content, boolean fromOperator, Operator operator
    ) {
        this.origin      = origin;
        this.content     = content;
        // Type is derived from the content class; content must not be null.
        this.type        = Type.CLASS_TO_TYPE.get(this.content.getClass());
        Date now         = new Date();
        this.timestamp   = now;
        this.sendTimestamp = now;
        // The fingerprint comes from the creation time and is used as the message identity in
        // equals.
        this.fingerprint = EnvironmentUtils.messageFingerprint(now);
        this.from        = fromOperator ? From.OPERATOR : From.USER;
        this.isMe        = !fromOperator;
        this.preview     = null;
        this.read        = false;
        // A new message starts as delivering and not marked failed.
        this.delivering  = true;
        this.deliveryFailed = false;
        // An operator message with no operator given is attributed to the website operator.
        this.user        = fromOperator
            ? (operator != null ? Participant.fromOperator(operator) : Participant.websiteOperator())
            : new Participant(sessionEvent.getSessionID(), sessionEvent.getNickname(), sessionEvent.getAvatar());
    }

     /** Construct a new {@link ChatMessage} object, representing a local message. */
    private static ChatMessage localMessage(Content content, Date timestamp) {
        return localMessage(content, EnvironmentUtils.messageFingerprint(timestamp), timestamp);
    }

     /** Construct a new {@link ChatMessage} object, representing a local message. */
    private static ChatMessage localMessage(Content content, long fingerprint, Date timestamp) {
        // Local messages are shown as read messages from the website operator with a chat origin.
        return new ChatMessage(
            content,
            fingerprint,
            From.OPERATOR,
            false,
            new Origin(Origin.Type.CHAT),
            null,
            timestamp,
            Type.CLASS_TO_TYPE.get(content.getClass()),
            true,
            Participant.websiteOperator()
        );
    }

    /** Construct a new {@link ChatMessage} object, representing a chat message. */
    public static ChatMessage chatMessage(Content content, boolean fromOperator, Operator operator) {
        SessionJoinedEvent sessionEvent = DataCache.getInstance().getSession();

        // Returns null until a session has been joined.
        if (sessionEvent == null) {
            return null;
        }

        return new ChatMessage(
            sessionEvent,
            new Origin(Origin.Type.CHAT),
            content,
            fromOperator,
            operator
        );
    }

    public static ChatMessage chatMessage(Content content, boolean fromOperator) {
        return chatMessage(content, fromOperator, null);
    }

    /** Construct a new {@link ChatMessage} object, representing a user chat message. */
    public static ChatMessage userChatMessage(Content content) {
        return chatMessage(content, false);
    }

    /** Construct a new {@link ChatMessage} object, representing the welcome message. */
    public static ChatMessage welcomeMessage() {
        Context context = Crisp.getApplicationContext();

        if (context == null) {
            return null;
        }

        // Fixed negative fingerprints keep local system messages apart from each other and from
        // generated fingerprints, so replacing one finds the same message.
        ChatMessage message = localMessage(
            new TextContent(Theme.Text.getThemeWelcome(context)),
            EnvironmentUtils.WELCOME_MESSAGE_FINGERPRINT,
            EnvironmentUtils.WELCOME_MESSAGE_DATE
        );
        // Marked as both first and last so it is shown as a standalone message.
        message.isFirstMessageStreak = true;
        message.isLastMessageStreak  = true;

        return message;
    }

    /** Construct a new {@link ChatMessage} object, representing the identity message. */
    public static ChatMessage askIdentityMessage() {
        return askIdentityMessage(false);
    }

    /** Construct a new {@link ChatMessage} object, representing the identity message. */
    public static ChatMessage askIdentityMessage(boolean force) {
        DataCache dataCache = DataCache.getInstance();
        SettingsEvent settingsEvent = dataCache.getSettings();
        SessionJoinedEvent sessionEvent = dataCache.getSession();

        // Shown only when settings require identification and a session exists, and either forced
        // or the session asks for it.
        if (settingsEvent != null && settingsEvent.settings.shouldIdentify() && sessionEvent != null &&
                (force || sessionEvent.showIdentityIntent())) {
            ChatSessionState.Intent.IdentityIntent identityIntent;

            // When forced, email is preferred if allowed, otherwise phone, and the choice is
            // stored in the session state so later non-forced calls reuse it.
            if (force) {
                // Save the intent in RAM for persistent use.
                if (settingsEvent.settings.identifyMethods().contains(Settings.IdentifyMethod.EMAIL)) {
                    identityIntent = ChatSessionState.Intent.IdentityIntent.EMAIL;
                } else {
                    identityIntent = ChatSessionState.Intent.IdentityIntent.PHONE;
                }
                sessionEvent.getState().setIdentityIntent(identityIntent);
            } else {
                identityIntent = sessionEvent.getState().getIdentityIntent();
            }

            PickerContent pickerContent = PickerContent.identityPicker(identityIntent);

            if (pickerContent == null) {
                return null;
            }

            // Each call uses the current time, but the fixed fingerprint makes it match an earlier
            // identity picker.
            return localMessage(pickerContent, EnvironmentUtils.IDENTITY_MESSAGE_FINGERPRINT, new Date());
        }

        return null;
    }

    /** Construct a new {@link ChatMessage} object, representing the feedback picker. */
    public static ChatMessage askFeedbackMessage() {
        Context context = Crisp.getApplicationContext();

        if (context == null) {
            return null;
        }

        return localMessage(
            PickerContent.feedbackPicker(context),
            EnvironmentUtils.FEEDBACK_MESSAGE_FINGERPRINT,
            new Date()
        );
    }

    /** Construct a new {@link ChatMessage} object, representing the feedback submit response. */
    public static ChatMessage feedbackSubmittedMessage() {
        Context context = Crisp.getApplicationContext();

        if (context == null) {
            return null;
        }

        // No fixed fingerprint, so each feedback confirmation is a separate message.
        return localMessage(
            new TextContent(Theme.Text.getFeedbackSubmitted(context)),
            new Date()
        );
    }

    /** Construct a new {@link ChatMessage} object, representing the typing indicator. */
    public static ChatMessage typingIndicator() {
        // The placeholder text is fixed and not localized; the fixed date and fingerprint make the
        // indicator replace itself.
        return localMessage(
            new TextContent("typing…"),
            EnvironmentUtils.TYPING_INDICATOR_MESSAGE_FINGERPRINT,
            EnvironmentUtils.TYPING_INDICATOR_DATE
        );
    }

    /** @return A filtered list, containing no <code>null</code> values. */
    public static List<ChatMessage> removeNullMessages(List<ChatMessage> messages) {
        // The input list is left unchanged, and the order of non-null items is kept.
        List<ChatMessage> filteredMessages = new ArrayList<>(messages.size());

        for (ChatMessage message : messages) {
            if (message != null) {
                filteredMessages.add(message);
            }
        }

        return filteredMessages;
    }


    /** @return The content. */
    public Content getContent() {
        return content;
    }
    /** @return The fingerprint. */
    public long getFingerprint() {
        return fingerprint;
    }
    /** @return The origin. */
    public Origin getOrigin() {
        return origin;
    }
    /** @return The preview array. */
    public List<Preview> getPreviews() {
        return preview;
    }
    /** @return The preview. */
    public Preview getPreview() {
        // Returns only the first preview, or null when there are none.
        return (preview != null && !preview.isEmpty()) ? preview.get(0) : null;
    }

    public Date getSendTimestamp() {
        return sendTimestamp;
    }

    /** @return The timestamp. */
    public Date getTimestamp() {
        return timestamp;
    }
    /** @return The type. */
    public Type getType() {
        return type;
    }

    public Participant getUser() {
        return user;
    }

    public boolean isDelivering() {
        return delivering;
    }

    public boolean isDeliveryFailed() {
        return deliveryFailed;
    }

    public From getFrom() {
        return from;
    }

    public boolean isFromMe() {
        // True if either marker says the user sent it, so a message without from still counts when
        // isMe is set.
        return isMe || from == From.USER;
    }

    public boolean isFromOperator() {
        // Also requires a real user ID or the website participant type; user must not be null or
        // this throws.
        return (!isMe || from == From.OPERATOR) && (user.getUserID() != null || Participant.Type.WEBSITE.equals(user.getType()));
    }

    public boolean isMe() {
        return isMe;
    }

    /** Specifies whether the message's content is an image. */
    public boolean isImage() {
        // The cast relies on FILE messages always holding FileContent.
        return type == Type.FILE && content != null && ((FileContent) content).isImage();
    }

    public boolean isRead() {
        return read;
    }

    /** Indicates whether this message is unread on the server. */
    public boolean isVisitorUnread() {
        // System messages never count as unread.
        return !EnvironmentUtils.isSystemMessage(this) && isFromOperator() && !read;
    }

    /** Indicates whether a read mark must be displayed under this message. */
    public boolean displayReadMark() {
        return displayReadMark;
    }

    /** Set whether to display a read mark below this message. */
    public void setDisplayReadMark(boolean displayReadMark) {
        this.displayReadMark = displayReadMark;
    }

    /** Updates the content of a message. */
    public void setContent(Content updatedContent) {
        Content oldContent = content;
        content = updatedContent;
        // The new content takes transient state from the old; updatedContent must not be null.
        updatedContent.copyTransientFields(oldContent);
    }

    public void setDelivering(boolean delivering) {
        this.delivering = delivering;
    }

    public void setDeliveryFailed(boolean deliveryFailed) {
        this.deliveryFailed = deliveryFailed;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public void setRemoved(boolean removed) {
        this.removed = removed;
    }

    public void setSendTimestamp(Date sendTimestamp) {
        this.sendTimestamp = sendTimestamp;
    }

    public boolean isFirstMessageStreak() {
        return isFirstMessageStreak;
    }

    public void setFirstMessageStreak(boolean firstMessageStreak) {
        this.isFirstMessageStreak = firstMessageStreak;
    }

    public boolean isLastMessageStreak() {
        return isLastMessageStreak;
    }

    public void setLastMessageStreak(boolean lastMessageStreak) {
        this.isLastMessageStreak = lastMessageStreak;
    }

    public boolean equals(long fingerprint) {
        return fingerprint == this.fingerprint;
    }

    @Override
    public boolean equals(Object object) {
        // Messages with the same fingerprint are equal; hashCode is not overridden to match.
        return super.equals(object) || ((object instanceof ChatMessage) && ((ChatMessage) object).getFingerprint() == fingerprint);
    }

    /** Updates transient fields of the message. */
    public void copyTransientFields(ChatMessage oldMessage) {
        if (oldMessage == null) {
            return;
        }

        sendTimestamp           = oldMessage.sendTimestamp;
        delivering              = oldMessage.delivering;
        deliveryFailed          = oldMessage.deliveryFailed;
        isFirstMessageStreak    = oldMessage.isFirstMessageStreak;
        isLastMessageStreak     = oldMessage.isLastMessageStreak;
        displayReadMark         = oldMessage.displayReadMark;

        // Content must not be null here.
        content.copyTransientFields(oldMessage.content);
    }

    private void writeObject(ObjectOutputStream stream) throws IOException {
        // writeUTF fails for JSON longer than 65535 encoded bytes.
        stream.writeUTF(GsonUtils.getTransient().toJson(this));
    }

    private void readObject(ObjectInputStream stream) throws IOException, JsonParseException, ClassNotFoundException {
        // Fields are copied from a temporary instance because readObject must fill this object;
        // the transient state is restored as well.
        ChatMessage message = GsonUtils.getTransient().fromJson(stream.readUTF(), ChatMessage.class);
        this.content        = message.content;
        this.fingerprint    = message.fingerprint;
        this.from           = message.from;
        this.isMe           = message.isMe;
        this.origin         = message.origin;
        this.preview        = message.preview;
        this.timestamp      = message.timestamp;
        this.type           = message.type;
        this.read           = message.read;
        this.user           = message.user;
        this.removed        = message.removed;
        this.sendTimestamp  = message.sendTimestamp;
        this.delivering     = message.delivering;
        this.deliveryFailed = message.deliveryFailed;
        this.isFirstMessageStreak  = message.isFirstMessageStreak;
        this.isLastMessageStreak   = message.isLastMessageStreak;
        this.displayReadMark       = message.displayReadMark;
    }
}
