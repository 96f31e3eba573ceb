/*
 * Represents one chat message in two forms: JSON through Gson (snake_case session_id and
 * website_id) and documents in an indexed Nitrite collection through write() and read(). Locally
 * composed messages come from operatorMessage or visitorMessage. These go through a private
 * constructor that sets the timestamp and derives the fingerprint from it. It also fixes a chat
 * origin, looks up the type from the content class and leaves the message in the sending state.
 * Send progress lives in sent and sendingTimestamp: markAsSending, markAsSent and markAsNotSent
 * change them, and hasError reads them against a 30 s timeout. Static helpers scan message lists
 * for unread or read state, and carry translations over from an old copy of a message to a
 * refreshed one with the same fingerprint.
 */
package im.crisp.app.network.serial.data.message;

import com.google.gson.annotations.SerializedName;

import im.crisp.app.database.CrispDatabase;
import im.crisp.app.network.serial.data.CrispAPIData;
import im.crisp.app.network.serial.data.conversation.CrispAPIConversationData;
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
import im.crisp.app.utils.EnvironmentUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dizitart.no2.Document;
import org.dizitart.no2.IndexType;
import org.dizitart.no2.mapper.NitriteMapper;
import org.dizitart.no2.objects.Id;
import org.dizitart.no2.objects.Index;
import org.dizitart.no2.objects.Indices;

/**
 * Index names must match the keys write() stores; the user.userId entry indexes a userId field
 * nested inside the user sub-document.
 */
@Indices({
    @Index(value = CrispAPIMessageData.SESSION_ID_NITRITE_KEY, type = IndexType.NonUnique),
    @Index(value = CrispAPIMessageData.WEBSITE_ID_NITRITE_KEY, type = IndexType.NonUnique),
    @Index(value = CrispAPIMessageData.FROM_KEY, type = IndexType.NonUnique),
    @Index(value = CrispAPIMessageData.TIMESTAMP_KEY, type = IndexType.NonUnique),
    @Index(value = CrispAPIMessageData.TRANSLATED_KEY, type = IndexType.NonUnique),
    @Index(value = CrispAPIMessageData.TYPE_KEY, type = IndexType.NonUnique),
    @Index(value = CrispAPIMessageData.USER_KEY + ".userId", type = IndexType.NonUnique),
})
public final class CrispAPIMessageData extends CrispAPIData implements Comparable<CrispAPIMessageData> {

    // Milliseconds: a message that has been in the sending state for more than this counts as
    // timed out in hasSendingTimedOut.
    public static final int MESSAGE_SEND_TIMEOUT = 30000;
    public static final String FINGERPRINT_KEY = "fingerprint";
    // The *_NITRITE_KEY names are camelCase document keys, while the *_RETROFIT_KEY constants are
    // the snake_case JSON names of the same fields.
    public static final String SESSION_ID_NITRITE_KEY = "sessionId";
    public static final String WEBSITE_ID_NITRITE_KEY = "websiteId";
    public static final String FROM_KEY = "from";
    public static final String ORIGIN_KEY = "origin";
    public static final String MENTIONS_KEY = "mentions";
    public static final String CONTENT_KEY = "content";
    public static final String PREVIEW_KEY = "preview";
    public static final String TIMESTAMP_KEY = "timestamp";
    public static final String USER_KEY = "user";
    public static final String TYPE_KEY = "type";
    public static final String ORIGINAL_KEY = "original";
    public static final String TRANSLATED_KEY = "translated";
    public static final String EDITED_KEY = "edited";
    public static final String STAMPED_KEY = "stamped";
    public static final String SENT_KEY = "sent";
    public static final String SENDING_TIMESTAMP_KEY = "sendingTimestamp";
    public static final String DELIVERED_KEY = "delivered";
    public static final String READ_KEY = "read";
    public static final String SESSION_ID_RETROFIT_KEY = "session_id";
    public static final String WEBSITE_ID_RETROFIT_KEY = "website_id";
    // Compares message2 to message1, so sorting puts newest first: timestamps 1000 and 2000 sort
    // as 2000, 1000. This is the reverse of compareTo, which sorts oldest first.
    private static final Comparator<CrispAPIMessageData> sComparator = (message1, message2) -> Long.compare(message2.getTimestamp().getTime(), message1.getTimestamp().getTime());
    // Nitrite document identity; equals() also compares messages by this value.
    @Id private long fingerprint;
    @SerializedName(SESSION_ID_RETROFIT_KEY)
    private String sessionId;
    @SerializedName(WEBSITE_ID_RETROFIT_KEY)
    private String websiteId;
    private Type type;
    private From from;
    private CrispAPIMessageChannel origin;
    private CrispAPIMessageContent content;
    private List<CrispAPIMessagePreview> preview;
    private boolean stamped;
    private boolean edited;
    private boolean translated;
    private List<String> mentions;
    // A null read or delivered means not yet read or delivered; when set, it records the channel
    // the event came through.
    private CrispAPIMessageChannel read;
    private CrispAPIMessageChannel delivered;
    private Date timestamp;
    private CrispAPIMessageUser user;
    private CrispAPIMessageOriginal original;
    // Local send state, read together with sendingTimestamp by the SENDING methods.
    private boolean sent;
    private Date sendingTimestamp;

    // Builds a fully described message; sent is forced true and sendingTimestamp stays null, so
    // such a message is never sending and hasError() is false.
    public CrispAPIMessageData(
        final long fingerprint,
        final String sessionId,
        final String websiteId,
        final Type type,
        final From from,
        final CrispAPIMessageChannel origin,
        final CrispAPIMessageContent content,
        final List<CrispAPIMessagePreview> preview,
        final boolean stamped,
        final boolean edited,
        final boolean translated,
        final List<String> mentions,
        final CrispAPIMessageChannel read,
        final CrispAPIMessageChannel delivered,
        final Date timestamp,
        final CrispAPIMessageUser user,
        final CrispAPIMessageOriginal original
    ) {
        this.fingerprint = fingerprint;
        this.sessionId = sessionId;
        this.websiteId = websiteId;
        this.type = type;
        this.from = from;
        this.origin = origin;
        this.content = content;
        this.preview = preview;
        this.stamped = stamped;
        this.edited = edited;
        this.translated = translated;
        this.mentions = mentions;
        this.read = read;
        this.delivered = delivered;
        this.timestamp = timestamp;
        this.user = user;
        this.original = original;
        this.sent = true;
    }

    // Locally composed messages: content must be non-null and its exact class one of the nine
    // registered in Type.CLASS_TO_TYPE, otherwise type stays null. sent stays false, and stamped,
    // edited and translated stay false. preview and original stay null.
    private CrispAPIMessageData(
        final String websiteId,
        final String sessionId,
        final Long timestamp,
        final CrispAPIMessageContent content,
        final List<String> mentions,
        final CrispAPIMessageUser user,
        final boolean fromOperator
    ) {
        // Compute timestamp
        this.timestamp = timestamp != null ? new Date(timestamp) : new Date();
        // Compute fingerprint
        this.fingerprint = EnvironmentUtils.messageFingerprint(this.timestamp);
        // The fingerprint is derived from the timestamp, so the timestamp has to be computed
        // first.
        this.websiteId = websiteId;
        this.sessionId = sessionId;
        this.from = fromOperator ? From.OPERATOR : From.USER;
        // Every locally composed message starts with a CHAT origin.
        this.origin = new CrispAPIMessageChannel(CrispAPIMessageChannel.Type.CHAT);
        this.content = content;
        this.type = Type.CLASS_TO_TYPE.get(content.getClass());
        this.mentions = mentions;
        this.read = null;
        this.delivered = null;
        this.user = user;
        // Starts in the sending state at the creation time, so hasError() stays false until
        // MESSAGE_SEND_TIMEOUT elapses or a mark* call changes the state.
        this.sendingTimestamp = this.timestamp;
    }

    // Operator message for an existing conversation, stamped with the current time; mentions come
    // from the caller.
    public static CrispAPIMessageData operatorMessage(
        final CrispAPIConversationData conversation,
        final CrispAPIMessageContent content,
        final List<String> mentions,
        final CrispAPIMessageUser user
    ) {
        return new CrispAPIMessageData(
            conversation.getWebsiteId(),
            conversation.getSessionId(),
            null,
            content,
            mentions,
            user,
            true
        );
    }

    // Same as the conversation overload, but takes the ids directly and carries no mentions.
    public static CrispAPIMessageData operatorMessage(
        final String websiteId,
        final String sessionId,
        final CrispAPIMessageContent content,
        final CrispAPIMessageUser user
    ) {
        return new CrispAPIMessageData(
            websiteId,
            sessionId,
            null,
            content,
            null,
            user,
            true
        );
    }

    // Takes an explicit epoch-millisecond timestamp; mockList uses it to space the sample messages
    // apart.
    private static CrispAPIMessageData operatorMessage(
        final String websiteId,
        final String sessionId,
        final long timestamp,
        final CrispAPIMessageContent content,
        final CrispAPIMessageUser user
    ) {
        return new CrispAPIMessageData(
            websiteId,
            sessionId,
            timestamp,
            content,
            null,
            user,
            true
        );
    }

    private static CrispAPIMessageData visitorMessage(
        final String websiteId,
        final String sessionId,
        final long timestamp,
        final CrispAPIMessageContent content,
        final CrispAPIMessageUser user
    ) {
        return new CrispAPIMessageData(
            websiteId,
            sessionId,
            timestamp,
            content,
            null,
            user,
            false
        );
    }

    public CrispAPIMessageContent getContent() {
        return this.content;
    }

    // Marks the message edited but leaves the send state as it is.
    public void setContent(final CrispAPIMessageContent content) {
        this.setContent(content, false);
    }

    // edited is always set. With stampSendingTimestamp true, sending restarts from now with sent
    // false, so hasError() is false until the timeout passes again.
    public void setContent(final CrispAPIMessageContent content, final boolean stampSendingTimestamp) {
        this.content = content;
        this.edited = true;

        if (stampSendingTimestamp) {
            this.sendingTimestamp = new Date();
            this.sent = false;
        }
    }

    public boolean isEdited() {
        return this.edited;
    }

    public long getFingerprint() {
        return this.fingerprint;
    }

    // The fingerprint is both the Nitrite @Id and the equals() key, so changing it changes the
    // message's identity.
    public void updateFingerprint(final long fingerprint) {
        this.fingerprint = fingerprint;
    }

    public From getFrom() {
        return this.from;
    }

    public boolean isFromOperator() {
        return this.from == From.OPERATOR;
    }

    public boolean isFromVisitor() {
        return this.from == From.USER;
    }

    public List<String> getMentions() {
        return this.mentions;
    }

    public CrispAPIMessageChannel getOrigin() {
        return this.origin;
    }

    public CrispAPIMessagePreview getPreview() {
        // Only the first preview is exposed; a null or empty list gives null.
        return this.preview == null || this.preview.isEmpty() ? null : this.preview.get(0);
    }

    public boolean isRead() {
        return this.read != null;
    }

    public void markAsRead(final CrispAPIMessageChannel channel) {
        this.read = channel;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public Date getTimestamp() {
        return this.timestamp;
    }

    // Changes sort order under both the comparator and compareTo, but leaves the fingerprint as it
    // is.
    public void updateTimestamp() {
        this.timestamp = new Date();
    }

    public boolean getTranslated() {
        return this.translated;
    }

    public void setTranslated(final boolean translated) {
        this.translated = translated;
    }

    public Type getType() {
        return this.type;
    }

    public String getUserAvatar() {
        return this.user != null ? this.user.getAvatar() : null;
    }

    public String getUserId() {
        return this.user != null ? this.user.getUserId() : null;
    }

    public boolean isUserWebsite() {
        return this.user != null && this.user.getType() == CrispAPIMessageUser.Type.WEBSITE;
    }

    public String getUserNickname() {
        return this.user != null ? this.user.getNickname() : null;
    }

    public String getWebsiteId() {
        return this.websiteId;
    }

    @Override
    public boolean equals(final Object o) {
        // True when the superclass equality holds, or when the other object is a message with the
        // same fingerprint.
        return super.equals(o) || (o instanceof CrispAPIMessageData && ((CrispAPIMessageData) o).getFingerprint() == this.fingerprint);
    }

    // SORT ----------------------------------------------------------------------------------

    public static Comparator<CrispAPIMessageData> getComparator() {
        return sComparator;
    }

    // UNREAD --------------------------------------------------------------------------------

    public static boolean hasUnreadVisitorMessages(final List<CrispAPIMessageData> messages) {
        // Returns true at the first visitor message without a read marker; an empty list gives
        // false.
        for (final CrispAPIMessageData message : messages) {
            if (message.isFromVisitor() && !message.isRead()) { return true; }
        }
        return false;
    }

    // Scans in list order and returns the fingerprint of the first operator message marked read.
    // It stops with null as soon as a fingerprint is at or below the limit. Example: fingerprints
    // 50, 40, 30 with limit 40 check 50, then return null at 40 even if 40 was read. The limit
    // only cuts the scan correctly when the list is ordered by descending fingerprint.
    public static Long getLatestMessageReadByVisitor(final List<CrispAPIMessageData> messages, final Long limitFingerprint) {
        Long fingerprint;
        for (final CrispAPIMessageData message : messages) {
            fingerprint = message.getFingerprint();
            // Abort when reached limit
            if (limitFingerprint != null && fingerprint <= limitFingerprint) { return null; }
            // Check if message is read
            if (message.isFromOperator() && message.isRead()) { return fingerprint; }
        }
        return null;
    }

    // SENDING -------------------------------------------------------------------------------

    public void markAsSending() {
        // Restarts the timeout window without touching sent.
        this.sendingTimestamp = new Date();
    }

    public boolean isSending() {
        // Sending is defined only by a present sendingTimestamp, whatever the value of sent.
        return this.sendingTimestamp != null;
    }

    public boolean hasSendingTimedOut() {
        // Example: sending started at t=0, so at t=30001 the elapsed 30001 exceeds 30000 and the
        // message has timed out; at exactly 30000 it has not.
        return (this.isSending() && (new Date().getTime() - this.sendingTimestamp.getTime()) > MESSAGE_SEND_TIMEOUT);
    }

    public boolean isSent() {
        return this.sent;
    }

    public void markAsSent() {
        // Clearing the timestamp ends the sending state; with sent true, hasError() becomes false.
        this.sendingTimestamp = null;
        this.sent = true;
    }

    public void markAsNotSent() {
        // Not sent and not sending, so hasError() is true right away.
        this.sendingTimestamp = null;
        this.sent = false;
    }

    public boolean hasError() {
        // Cases: sent gives false; unsent with a fresh sendingTimestamp gives false; unsent with
        // no timestamp gives true; unsent and timed out gives true.
        return !this.isSent() && (!this.isSending() || this.hasSendingTimedOut());
    }

    // TRANSIENT FIELDS ----------------------------------------------------------------------

    public static Map<Long, CrispAPIMessageData> preserveTransientFields(
        final Map<Long, CrispAPIMessageData> oldMessagesMap,
        final Map<Long, CrispAPIMessageData> newMessagesMap
    ) {
        // Only fingerprints present in both maps are merged. Entries found only in the new map are
        // kept as they are, and entries found only in the old map are dropped. The new map is
        // updated in place and returned.
        for (final Long fingerprint : oldMessagesMap.keySet()) {
            final CrispAPIMessageData oldMessage = oldMessagesMap.get(fingerprint);
            final CrispAPIMessageData newMessage = newMessagesMap.get(fingerprint);

            if (oldMessage == null || newMessage == null) { continue; }

            newMessagesMap.put(fingerprint, preserveTransientFields(oldMessage, newMessage));
        }
        return newMessagesMap;
    }

    public static CrispAPIMessageData preserveTransientFields(
        final CrispAPIMessageData oldMessage,
        final CrispAPIMessageData newMessage
    ) {
        // Text content translations
        if (oldMessage.type == Type.TEXT && newMessage.type == Type.TEXT) {
            final CrispAPIMessageTextContent newContent = (CrispAPIMessageTextContent) newMessage.content;
            if (newContent.getTranslations() == null) {
                newContent.setTranslations(((CrispAPIMessageTextContent) oldMessage.content).getTranslations());
            }
        }

        return newMessage;
    }

    // INTERFACES ----------------------------------------------------------------------------

    @Override
    public int compareTo(final CrispAPIMessageData message) {
        // Sorts oldest first by comparing the sign of the millisecond gap: 2000 against 1000 gives
        // diff 1000 and returns 1.
        final long diff = this.timestamp.getTime() - message.getTimestamp().getTime();
        return diff > 0 ? 1 : (diff < 0 ? -1 : 0);
    }

    // READ SIGNATURES -----------------------------------------------------------------------

    public static Document readDocument() {
        // A document holding only a read entry in the CHAT channel layout, matching what write()
        // stores for a message read over chat.
        final Document document = new Document();
        document.put(READ_KEY, CrispAPIMessageChannel.chatDocument());
        return document;
    }

    // SERIALIZATION -------------------------------------------------------------------------

    @Override
    public Document write(final NitriteMapper nitriteMapper) {
        // Superclass fields are written first; the message's own keys are added on top of them.
        final Document document = super.write(nitriteMapper);
        document.put(FINGERPRINT_KEY, this.fingerprint);
        document.put(SESSION_ID_NITRITE_KEY, this.sessionId);
        document.put(WEBSITE_ID_NITRITE_KEY, this.websiteId);
        // Enums are stored as their string values. type, from, origin, content and timestamp are
        // dereferenced here and must be non-null, while read, delivered, user, original and
        // sendingTimestamp may be null.
        document.put(TYPE_KEY, this.type.getValue());
        document.put(FROM_KEY, this.from.getValue());
        document.put(ORIGIN_KEY, this.origin.write(nitriteMapper));
        document.put(CONTENT_KEY, this.content.write(nitriteMapper));
        document.put(PREVIEW_KEY, CrispDatabase.toDocumentsList(nitriteMapper, this.preview));
        document.put(STAMPED_KEY, this.stamped);
        document.put(EDITED_KEY, this.edited);
        document.put(TRANSLATED_KEY, this.translated);
        document.put(MENTIONS_KEY, this.mentions);
        document.put(READ_KEY, this.read != null ? this.read.write(nitriteMapper) : null);
        document.put(DELIVERED_KEY, this.delivered != null ? this.delivered.write(nitriteMapper) : null);
        // Dates are stored as epoch milliseconds, which read() turns back into Date objects.
        document.put(TIMESTAMP_KEY, this.timestamp.getTime());
        document.put(USER_KEY, this.user != null ? this.user.write(nitriteMapper) : null);
        document.put(ORIGINAL_KEY, this.original != null ? this.original.write(nitriteMapper) : null);
        document.put(SENDING_TIMESTAMP_KEY, this.sendingTimestamp != null ? this.sendingTimestamp.getTime() : null);
        document.put(SENT_KEY, this.sent);
        return document;
    }

    @Override
    public void read(final NitriteMapper nitriteMapper, final Document document) {
        super.read(nitriteMapper, document);

        if (document != null) {
            // These casts assume the layout write() produces: a Long fingerprint, String ids, and
            // a type and from held either as the enum or as its string value.
            this.fingerprint = (Long) document.get(FINGERPRINT_KEY);
            this.sessionId = (String) document.get(SESSION_ID_NITRITE_KEY);
            this.websiteId = (String) document.get(WEBSITE_ID_NITRITE_KEY);
            final Object typeObject = document.get(TYPE_KEY);
            this.type = typeObject instanceof Type ? (Type) typeObject : Type.fromValue((String) typeObject);
            final Object fromObject = document.get(FROM_KEY);
            this.from = fromObject instanceof From ? (From) fromObject : From.fromValue((String) fromObject);
            final Document originDocument = document.get(ORIGIN_KEY, Document.class);
            // An origin object is always created; CrispAPIMessageChannel.read ignores a null
            // document, which leaves its type and value null.
            this.origin = new CrispAPIMessageChannel();
            this.origin.read(nitriteMapper, originDocument);
            final Document contentDocument = (Document) document.get(CONTENT_KEY);
            if (contentDocument != null) {
                // The content class is chosen from the type, so the type must be read before the
                // content.
                this.content = CrispAPIMessageContent.fromTypeAndDocument(nitriteMapper, this.type, contentDocument);
            }
            final List<Document> previewDocuments = (List<Document>) document.get(PREVIEW_KEY);
            try {
                this.preview = CrispDatabase.toElementsList(nitriteMapper, previewDocuments, CrispAPIMessagePreview.class);
            } catch (final InstantiationException | IllegalAccessException ignored) { }
            // These Boolean values are unboxed, so the document must carry all three flags as
            // write() stores them.
            this.stamped = (Boolean) document.get(STAMPED_KEY);
            this.edited = (Boolean) document.get(EDITED_KEY);
            this.translated = (Boolean) document.get(TRANSLATED_KEY);
            this.mentions = (List<String>) document.get(MENTIONS_KEY);
            final Document readDocument = document.get(READ_KEY, Document.class);
            // Without a stored read or delivered document the field stays null, so the message
            // reads as unread or undelivered.
            if (readDocument != null) {
                this.read = new CrispAPIMessageChannel();
                this.read.read(nitriteMapper, readDocument);
            }
            final Document deliveredDocument = document.get(DELIVERED_KEY, Document.class);
            if (deliveredDocument != null) {
                this.delivered = new CrispAPIMessageChannel();
                this.delivered.read(nitriteMapper, deliveredDocument);
            }
            // The timestamp is required: a missing key would be unboxed from null.
            this.timestamp = new Date(document.get(TIMESTAMP_KEY, Long.class));
            final Document userDocument = (Document) document.get(USER_KEY);
            if (userDocument != null) {
                this.user = new CrispAPIMessageUser();
                this.user.read(nitriteMapper, userDocument);
            }
            final Document originalDocument = (Document) document.get(ORIGINAL_KEY);
            if (originalDocument != null) {
                this.original = new CrispAPIMessageOriginal();
                this.original.read(nitriteMapper, originalDocument);
            }
            final Long sendingTimestamp = document.get(SENDING_TIMESTAMP_KEY, Long.class);
            // A null value restores the not-sending state.
            this.sendingTimestamp = sendingTimestamp != null ? new Date(sendingTimestamp) : null;
            this.sent = (Boolean) document.get(SENT_KEY);
        }
    }

    // MOCK ----------------------------------------------------------------------------------

    public static List<CrispAPIMessageData> mockList(final CrispAPIConversationData conversation) {
        // Builds two text messages: a visitor message at now and an operator message 1000 ms
        // later. Both come from the private constructor and so start in the sending state, each
        // with its own timestamp as sendingTimestamp.
        final long now = new Date().getTime();
        final List<CrispAPIMessageData> mock = new ArrayList<>(2);
        final String websiteId = conversation.getWebsiteId();
        final String sessionId = conversation.getSessionId();
        final CrispAPIMessageData visitor = CrispAPIMessageData.visitorMessage(
            websiteId, sessionId, now, new CrispAPIMessageTextContent(
                "Hola!"
            ), CrispAPIMessageUser.mockVisitor(conversation)
        );
        final CrispAPIMessageData operator = CrispAPIMessageData.operatorMessage(
            websiteId, sessionId, now + 1000L, new CrispAPIMessageTextContent(
                "A warm welcome on Crisp and thanks for signing up! Did you setup Crisp on your site?"
            ), CrispAPIMessageUser.mockOperator()
        );
        mock.add(visitor);
        mock.add(operator);
        return mock;
    }

    // SERIALIZATION TYPES -------------------------------------------------------------------

    public enum From {

        @SerializedName("user") USER("user"),
        @SerializedName("operator") OPERATOR("operator");

        private final String value;

        From(final String value) {
            this.value = value;
        }

        /**
         * Exact match on the stored string; any other value, including null, gives null.
         */
        private static From fromValue(final String value) {
            for (final From from : values()) {
                if (from.getValue().equals(value)) { return from; }
            }
            return null;
        }

        public final String getValue() {
            return this.value;
        }

    }

    public enum Type {

        @SerializedName("text") TEXT("text"),
        @SerializedName("note") NOTE("note"),
        @SerializedName("file") FILE("file"),
        @SerializedName("animation") ANIMATION("animation"),
        @SerializedName("audio") AUDIO("audio"),
        @SerializedName("picker") PICKER("picker"),
        @SerializedName("field") FIELD("field"),
        @SerializedName("event") EVENT("event"),
        @SerializedName("carousel") CAROUSEL("carousel");

        /**
         * Both lookups are filled in the static block below and must stay mirror images.
         * CLASS_TO_TYPE is keyed by exact class, so a subclass of a content type is not found and
         * the constructor leaves type null.
         */
        public static final Map<Type, Class> TYPE_TO_CLASS = new HashMap<>(8);
        public static final Map<Class, Type> CLASS_TO_TYPE = new HashMap<>(8);

        private final String value;

        Type(final String value) {
            this.value = value;
        }

        public final String getValue() {
            return this.value;
        }

        /**
         * Unlike the channel's Type, there is no fallback: an unknown or null value gives null.
         */
        private static Type fromValue(final String value) {
            for (final Type type : values()) {
                if (type.getValue().equals(value)) { return type; }
            }
            return null;
        }

        static {
            // A new content type needs a constant here plus an entry in each map.
            TYPE_TO_CLASS.put(TEXT, CrispAPIMessageTextContent.class);
            TYPE_TO_CLASS.put(NOTE, CrispAPIMessageNoteContent.class);
            TYPE_TO_CLASS.put(FILE, CrispAPIMessageFileContent.class);
            TYPE_TO_CLASS.put(ANIMATION, CrispAPIMessageAnimationContent.class);
            TYPE_TO_CLASS.put(AUDIO, CrispAPIMessageAudioContent.class);
            TYPE_TO_CLASS.put(PICKER, CrispAPIMessagePickerContent.class);
            TYPE_TO_CLASS.put(FIELD, CrispAPIMessageFieldContent.class);
            TYPE_TO_CLASS.put(EVENT, CrispAPIMessageEventContent.class);
            TYPE_TO_CLASS.put(CAROUSEL, CrispAPIMessageCarouselContent.class);

            CLASS_TO_TYPE.put(CrispAPIMessageTextContent.class, TEXT);
            CLASS_TO_TYPE.put(CrispAPIMessageNoteContent.class, NOTE);
            CLASS_TO_TYPE.put(CrispAPIMessageFileContent.class, FILE);
            CLASS_TO_TYPE.put(CrispAPIMessageAnimationContent.class, ANIMATION);
            CLASS_TO_TYPE.put(CrispAPIMessageAudioContent.class, AUDIO);
            CLASS_TO_TYPE.put(CrispAPIMessagePickerContent.class, PICKER);
            CLASS_TO_TYPE.put(CrispAPIMessageFieldContent.class, FIELD);
            CLASS_TO_TYPE.put(CrispAPIMessageEventContent.class, EVENT);
            CLASS_TO_TYPE.put(CrispAPIMessageCarouselContent.class, CAROUSEL);
        }

    }

}
