/*
 * Models one conversation as both a Gson target and a Nitrite record, and holds the in-app logic
 * around it: unread counters, mentions, composing state, cached visited pages, inbox filtering and
 * sorting. write and read map the server fields and the local-only fields to Nitrite documents.
 * When a fresh copy from the server replaces a stored one, preserveTransientFields must run before
 * it is saved, or the local state is lost. The static comparators order inbox lists.
 */
package im.crisp.app.network.serial.data.conversation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import im.crisp.app.database.CrispDatabase;
import im.crisp.app.network.serial.data.CrispAPIData;
import im.crisp.app.network.serial.data.CrispAPIGeolocationData;
import im.crisp.app.network.serial.data.CrispAPILoginData;
import im.crisp.app.network.serial.data.CrispAPIOperatorData;
import im.crisp.app.network.serial.data.CrispAPIUserProfileData;
import im.crisp.app.network.serial.data.filter.CrispAPICommonFilterData;
import im.crisp.app.network.serial.data.filter.CrispAPIOtherFilterData;

import java.util.Objects;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.dizitart.no2.Document;
import org.dizitart.no2.IndexType;
import org.dizitart.no2.mapper.NitriteMapper;
import org.dizitart.no2.objects.Id;
import org.dizitart.no2.objects.Index;
import org.dizitart.no2.objects.Indices;

/**
 * A conversation of a website with one visitor session. JSON uses snake_case keys, Nitrite uses
 * camelCase keys; the transient fields are local only (Gson skips them) and survive a server
 * refresh through preserveTransientFields.
 */
@Indices({
        // The indexed keys are the ones inbox queries filter or sort on; unread.operator reaches
        // into the nested unread document, which write always stores.
        @Index(value = CrispAPIConversationData.WEBSITE_ID_NITRITE_KEY, type = IndexType.NonUnique),
        @Index(value = CrispAPIConversationData.STATUS_KEY, type = IndexType.NonUnique),
        @Index(value = CrispAPIConversationData.UNREAD_OPERATOR_KEY, type = IndexType.NonUnique),
        @Index(value = CrispAPIConversationData.UPDATED_AT_NITRITE_KEY, type = IndexType.NonUnique)
})
public final class CrispAPIConversationData extends CrispAPIData {

    // Keys come in pairs where the JSON and Nitrite names differ: the _RETROFIT_KEY binds Gson and
    // the _NITRITE_KEY names the document field. A single key serves both.
    public static final String SESSION_ID_RETROFIT_KEY = "session_id";
    public static final String SESSION_ID_NITRITE_KEY = "sessionId";
    public static final String WEBSITE_ID_RETROFIT_KEY = "website_id";
    public static final String WEBSITE_ID_NITRITE_KEY = "websiteId";
    public static final String PEOPLE_ID_RETROFIT_KEY = "people_id";
    public static final String PEOPLE_ID_NITRITE_KEY = "peopleId";
    public static final String STATE_RETROFIT_KEY = "state";
    public static final String STATUS_KEY = "status";
    public static final String IS_VERIFIED_RETROFIT_KEY = "is_verified";
    public static final String IS_VERIFIED_NITRITE_KEY = "isVerified";
    public static final String IS_BLOCKED_RETROFIT_KEY = "is_blocked";
    public static final String IS_BLOCKED_NITRITE_KEY = "isBlocked";
    public static final String AVAILABILITY_KEY = "availability";
    public static final String LAST_MESSAGE_RETROFIT_KEY = "last_message";
    public static final String LAST_MESSAGE_NITRITE_KEY = "lastMessage";
    public static final String MENTIONS_KEY = "mentions";
    public static final String PARTICIPANTS_KEY = "participants";
    public static final String ASSIGNED_KEY = "assigned";
    public static final String UNREAD_KEY = "unread";
    // Dotted path into the unread subdocument, matching its "operator" counter.
    public static final String UNREAD_OPERATOR_KEY = "unread.operator";
    public static final String META_KEY = "meta";
    public static final String UPDATED_AT_RETROFIT_KEY = "updated_at";
    public static final String UPDATED_AT_NITRITE_KEY = "updatedAt";
    public static final String COMPOSE_KEY = "compose";
    public static final String PAGES_KEY = "pages";
    public static final String LATEST_MESSAGE_READ_BY_VISITOR_KEY = "latestMessageReadByVisitor";
    public static final String DETECTED_LOCALE_KEY = "detectedLocale";
    public static final String TRANSLATE_STATE_KEY = "translateState";

    /**
     * Pages of cached visited pages hold as many as a page of the API.
     */
    private static final int PAGES_PER_PAGE = CrispDatabase.LIMIT_DEFAULT;

    // Constant order matters: write stores the ordinal (PENDING 0, UNRESOLVED 1, RESOLVED 2), read
    // indexes values() with it, and the default comparator sorts by it. Reordering the constants
    // would misread stored data and change the inbox order.
    public enum State {
        @SerializedName("pending")
        PENDING,
        @SerializedName("unresolved")
        UNRESOLVED,
        @SerializedName("resolved")
        RESOLVED
    }

    public enum Availability {
        @SerializedName("online")
        ONLINE,
        @SerializedName("offline")
        OFFLINE
    }

    /**
     * Whether the operator reads this conversation translated (local only).
     */
    public enum TranslateState {
        DISABLED,
        ENABLED
    }

    /**
     * Unread message counters, of the operators and of the visitor.
     */
    private static final class Unread {
        /**
         * onMessagesRead never takes these counts below zero.
         */
        private int operator;
        private int visitor;
    }

    // Primary key in Nitrite, so saving a conversation whose session id is already stored
    // overwrites that record.
    @SerializedName(SESSION_ID_RETROFIT_KEY)
    @Id
    private String sessionId;

    @SerializedName(WEBSITE_ID_RETROFIT_KEY)
    private String websiteId;

    @SerializedName(PEOPLE_ID_RETROFIT_KEY)
    private String peopleId;

    /**
     * Named after its Nitrite key, which holds the state as 0, 1 or 2.
     */
    @SerializedName(STATE_RETROFIT_KEY)
    private State status;

    @SerializedName(IS_VERIFIED_RETROFIT_KEY)
    private boolean isVerified;

    @SerializedName(IS_BLOCKED_RETROFIT_KEY)
    private boolean isBlocked;

    // Null when unknown; isVisitorOnline treats null as offline.
    private Availability availability;

    @SerializedName(LAST_MESSAGE_RETROFIT_KEY)
    private String lastMessage;

    private List<String> mentions;

    private List<CrispAPIConversationParticipant> participants;

    private CrispAPIConversationAssigned assigned;

    private Unread unread;

    private CrispAPIConversationMeta meta;

    // onMessageReceived sets it in epoch milliseconds; both comparators put larger values first.
    @SerializedName(UPDATED_AT_RETROFIT_KEY)
    private long updatedAt;

    // Transient fields
    private transient CrispAPIConversationCompose compose;
    // Null until addPages or a stored document supplies it; getPages hides the null.
    private transient List<CrispAPIConversationPage> pages;
    private transient Long latestMessageReadByVisitor;
    private transient Locale detectedLocale;
    private transient TranslateState translateState;

    /* Ids */

    public String getWebsiteId() {
        return websiteId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getPeopleId() {
        return peopleId;
    }

    public void setPeopleId(String peopleId) {
        this.peopleId = peopleId;
    }

    /* State */

    public State getState() {
        return status;
    }

    public void updateState(State state) {
        this.status = state;
    }

    public boolean isVisitorBlocked() {
        return isBlocked;
    }

    public void setVisitorBlocked(boolean blocked) {
        this.isBlocked = blocked;
    }

    public boolean isVerified() {
        return isVerified;
    }

    public void setVerified(boolean verified) {
        this.isVerified = verified;
    }

    public void updateAvailability(Availability availability) {
        this.availability = availability;
    }

    public boolean isVisitorOnline() {
        return availability == Availability.ONLINE;
    }

    @Nullable
    public String getAssignedUserId() {
        return assigned != null ? assigned.getUserId() : null;
    }

    public void setAssignedOperator(String userId) {
        // A null user id clears the assignment; otherwise a new assignment object replaces any
        // previous one.
        this.assigned = userId != null ? new CrispAPIConversationAssigned(userId) : null;
    }

    public void setConversationSegments(List<String> segments) {
        // Setters go through getMeta, so a conversation without meta gets one first.
        getMeta().segments = segments;
    }

    public void setParticipants(List<CrispAPIConversationParticipant> participants) {
        this.participants = participants;
    }

    @Nullable
    public List<String> getMentions() {
        return mentions;
    }

    /**
     * Mentions are added to the known ones, each user once.
     */
    public void addMentions(List<String> mentions) {
        // Keeps insertion order and skips any id already present, including duplicates within the
        // argument: known [a] plus [b, a, b] gives [a, b]. A null argument still creates the empty
        // list.
        if (this.mentions == null) {
            this.mentions = new ArrayList<>();
        }
        if (mentions != null) {
            for (String mention : mentions) {
                if (!this.mentions.contains(mention)) {
                    this.mentions.add(mention);
                }
            }
        }
    }

    /* Visitor */

    private CrispAPIConversationMeta getMeta() {
        // Creates meta lazily for the setters. The getters read the field directly and return null
        // instead, so reading never adds an empty meta to the stored document.
        if (meta == null) {
            meta = new CrispAPIConversationMeta();
        }
        return meta;
    }

    public String getVisitorNickname() {
        return meta != null ? meta.nickname : null;
    }

    public void setVisitorNickname(String nickname) {
        getMeta().nickname = nickname;
    }

    public String getVisitorEmail() {
        return meta != null ? meta.email : null;
    }

    public void setVisitorEmail(String email) {
        getMeta().email = email;
    }

    public String getVisitorPhone() {
        return meta != null ? meta.phone : null;
    }

    public void setVisitorPhone(String phone) {
        getMeta().phone = phone;
    }

    public String getVisitorAvatar() {
        return meta != null ? meta.avatar : null;
    }

    public void setVisitorAvatar(String avatar) {
        getMeta().avatar = avatar;
    }

    public JsonObject getVisitorData() {
        return meta != null ? meta.data : null;
    }

    public List<String> getConversationSegments() {
        return meta != null ? meta.segments : null;
    }

    public List<CrispAPIConversationParticipant> getParticipants() {
        return participants;
    }

    public void setVisitorData(JsonObject data) {
        getMeta().data = data;
    }

    public CrispAPIGeolocationData getVisitorGeolocation() {
        return meta != null && meta.device != null ? meta.device.geolocation : null;
    }

    public void setVisitorGeolocation(CrispAPIGeolocationData geolocation) {
        // Device fields are likewise set through getMeta().getDevice(), which the null-guarded
        // getters never call.
        getMeta().getDevice().geolocation = geolocation;
    }

    public void setVisitorSystem(CrispAPIConversationMeta.Device.System system) {
        getMeta().getDevice().system = system;
    }

    public String getVisitorUserAgent() {
        return meta != null && meta.device != null && meta.device.system != null ? meta.device.system.useragent : null;
    }

    // Returns 0 when there is no device data, which cannot be told apart from a stored timezone of
    // 0.
    public int getVisitorTimezone() {
        return meta != null && meta.device != null ? meta.device.timezone : 0;
    }

    public void setVisitorTimezone(int timezone) {
        getMeta().getDevice().timezone = timezone;
    }

    public void setVisitorLocales(List<String> locales) {
        getMeta().getDevice().locales = locales;
    }

    public List<String> getVisitorRawLocales() {
        return meta != null && meta.device != null ? meta.device.locales : null;
    }

    public List<CrispAPIConversationMeta.Device.Capability> getVisitorCapabilities() {
        return meta != null && meta.device != null ? meta.device.capabilities : null;
    }

    /* Pages */

    @NonNull
    public List<CrispAPIConversationPage> getPages() {
        // Returns the live list when one exists, so changes to it affect this conversation. The
        // empty fallback is new on each call, and changes to it are dropped.
        return pages != null ? pages : new ArrayList<>(0);
    }

    /**
     * @param page 1-based page number.
     * @return the cached pages of that page, newest first; empty past the end.
     */
    @NonNull
    public List<CrispAPIConversationPage> getPages(int page) {
        final List<CrispAPIConversationPage> allPages = getPages();
        // Both bounds are clamped to the size. If PAGES_PER_PAGE were 20 and 25 pages were cached,
        // page 2 gives indexes 20 to 25 and page 3 gives 25 to 25, an empty list. Page 0 or below
        // gives a negative start, and subList throws.
        final int fromIndex = Math.min((page - 1) * PAGES_PER_PAGE, allPages.size());
        final int toIndex = Math.min(page * PAGES_PER_PAGE, allPages.size());
        // Copied so the returned list is detached from the cache.
        return new ArrayList<>(allPages.subList(fromIndex, toIndex));
    }

    /**
     * Adds the pages not known yet and keeps all of them newest first.
     */
    public void addPages(List<CrispAPIConversationPage> newPages) {
        if (pages == null) {
            pages = new ArrayList<>();
        }
        if (newPages != null) {
            for (CrispAPIConversationPage page : newPages) {
                // Duplicates are detected through CrispAPIConversationPage.equals, so a page
                // already cached is not added twice.
                if (!pages.contains(page)) {
                    pages.add(page);
                }
            }
        }
        // Sorted after every call, even when nothing was added.
        CrispAPIConversationPage.sort(pages);
    }

    /* Messages */

    public int getUnreadForOperator() {
        // 0 while no counters exist yet.
        return unread != null ? unread.operator : 0;
    }

    /**
     * @param count  messages just read.
     * @param byVisitor true when the visitor read them, false when an operator did.
     */
    public void onMessagesRead(int count, boolean byVisitor) {
        // Creates the counters on first use, so a read arriving before any count still has
        // counters to update.
        if (unread == null) {
            unread = new Unread();
        }
        if (byVisitor) {
            // Clamped at zero: 2 unread and 5 read leaves 0, not -3.
            unread.visitor = Math.max(0, unread.visitor - count);
        } else {
            unread.operator = Math.max(0, unread.operator - count);
        }
    }

    /**
     * A visitor message is unread for the operators, an operator message for the visitor.
     */
    public void onMessageReceived(boolean fromVisitor) {
        if (unread == null) {
            unread = new Unread();
        }
        if (fromVisitor) {
            unread.operator += 1;
        } else {
            unread.visitor += 1;
        }
        // Setting updatedAt to now moves the conversation to the top of the most-recent order.
        updatedAt = new Date().getTime();
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public Long getLatestMessageReadByVisitor() {
        return latestMessageReadByVisitor;
    }

    public void setLatestMessageReadByVisitor(Long latestMessageReadByVisitor) {
        this.latestMessageReadByVisitor = latestMessageReadByVisitor;
    }

    /* Compose */

    public void updateVisitorCompose(CrispAPIConversationCompose.Visitor visitor) {
        // The first update creates compose holding only this visitor; later updates change it in
        // place.
        if (compose == null) {
            compose = new CrispAPIConversationCompose(visitor);
        } else {
            compose.updateVisitor(visitor);
        }
    }

    /**
     * @return false when the operator cannot be told apart (no user), so nothing changed.
     */
    public boolean updateOperatorCompose(CrispAPIConversationCompose.Operator operator) {
        // Returns before touching compose, so an operator without a user id never creates or
        // alters it.
        if (operator.getUser() == null || operator.getUser().getUserId() == null) {
            return false;
        }
        if (compose == null) {
            compose = new CrispAPIConversationCompose(operator);
        } else {
            compose.updateOperator(operator);
        }
        return true;
    }

    /**
     * Composing operators (the current one left out) then the composing visitor.
     */
    @NonNull
    public ArrayList<CrispAPIConversationCompose.Visitor> getComposing(@Nullable CrispAPIUserProfileData currentOperator) {
        // Without compose nothing is composing, and a fresh empty list is returned.
        return compose != null ? compose.getComposing(currentOperator) : new ArrayList<>(0);
    }

    /* Local */

    @Nullable
    public Locale getDetectedLocale() {
        return detectedLocale;
    }

    public void setDetectedLocale(Locale detectedLocale) {
        this.detectedLocale = detectedLocale;
    }

    @Nullable
    public TranslateState getTranslateState() {
        return translateState;
    }

    public void setTranslateState(TranslateState translateState) {
        this.translateState = translateState;
    }

    /* Filters */

    /**
     * Whether the conversation belongs in an inbox view. A custom filter is applied by the server
     * alone, so no live conversation is known to meet it.
     */
    public boolean meetsFiltersAndQuery(@Nullable CrispAPICommonFilterData.Filter commonFilter,
                                        @Nullable CrispAPIOtherFilterData otherFilter,
                                        boolean unassigned,
                                        @Nullable CrispAPIOperatorData assignedOperator,
                                        @Nullable CrispAPILoginData session,
                                        @Nullable String query) {
        // Checked first, so no other condition is looked at while it is set.
        if (otherFilter != null) {
            return false;
        }
        // A null common filter, and any value not listed below, imposes no condition.
        if (commonFilter != null) {
            switch (commonFilter) {
                case UNREAD:
                    if (getUnreadForOperator() <= 0) {
                        return false;
                    }
                    break;
                case UNRESOLVED:
                    // Pending and state-less conversations count as unresolved; only RESOLVED is
                    // excluded.
                    if (status == State.RESOLVED) {
                        return false;
                    }
                    break;
                case RESOLVED:
                    if (status != State.RESOLVED) {
                        return false;
                    }
                    break;
                case MENTION:
                    // Needs a session whose user id appears in mentions; without a session, no
                    // conversation passes.
                    if (session == null || mentions == null || !mentions.contains(session.getUserId())) {
                        return false;
                    }
                    break;
                default:
                    break;
            }
        }
        final String assignedUserId = assigned != null ? assigned.getUserId() : null;
        // unassigned keeps only conversations nobody is assigned to. assignedOperator then keeps
        // only those assigned to that operator, so setting both lets nothing through.
        if (unassigned && assignedUserId != null) {
            return false;
        }
        if (assignedOperator != null && !assignedOperator.getUserId().equals(assignedUserId)) {
            return false;
        }
        // The query is checked last, once every filter has passed.
        return matchesQuery(query);
    }

    /**
     * Case-insensitive search in the visitor's nickname, email and phone and the last message.
     */
    private boolean matchesQuery(@Nullable String query) {
        // A null or blank query matches everything.
        if (query == null || query.trim().isEmpty()) {
            return true;
        }
        // Trimmed, then lowercased with Locale.ROOT, as each field is below, so " Hello " matches
        // a last message of "hello there".
        final String needle = query.trim().toLowerCase(Locale.ROOT);
        // One non-null field containing the needle is a match; null fields are skipped.
        final String[] haystacks = {
                getVisitorNickname(), getVisitorEmail(), meta != null ? meta.phone : null, lastMessage
        };
        for (String haystack : haystacks) {
            if (haystack != null && haystack.toLowerCase(Locale.ROOT).contains(needle)) {
                return true;
            }
        }
        return false;
    }

    /* Equality */

    @Override
    public boolean equals(@Nullable Object obj) {
        // Otherwise compares the session and website ids, the same two values hashCode combines,
        // so separately loaded copies of one conversation are equal.
        return super.equals(obj) || obj instanceof CrispAPIConversationData
                && Objects.equals(sessionId, ((CrispAPIConversationData) obj).sessionId)
                && Objects.equals(websiteId, ((CrispAPIConversationData) obj).websiteId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(websiteId, sessionId);
    }

    /* Statics */

    // Latest update first, then by session id so that the order is total
    private static final Comparator<CrispAPIConversationData> sMostRecentComparator = (first, second) -> {
        // A larger updatedAt sorts first: 2000 comes before 1000.
        if (first.updatedAt != second.updatedAt) {
            return Long.compare(second.updatedAt, first.updatedAt);
        }
        // String.valueOf turns a null session id into the text "null", so comparing never throws.
        return String.valueOf(first.sessionId).compareTo(String.valueOf(second.sessionId));
    };

    // Pending, then unresolved, then resolved; most recent first within each state
    private static final Comparator<CrispAPIConversationData> sDefaultComparator = (first, second) -> {
        // A null state counts as UNRESOLVED (1), so it sorts after PENDING (0) and before RESOLVED
        // (2).
        final int firstStatus = toStatus(first.status);
        final int secondStatus = toStatus(second.status);
        if (firstStatus != secondStatus) {
            return Integer.compare(firstStatus, secondStatus);
        }
        return sMostRecentComparator.compare(first, second);
    };

    // Both getters return one shared comparator instance; the comparators hold no state.
    public static Comparator<CrispAPIConversationData> getDefaultComparator() {
        return sDefaultComparator;
    }

    public static Comparator<CrispAPIConversationData> getMostRecentComparator() {
        return sMostRecentComparator;
    }

    /**
     * Total of the messages unread by the operators; zero for no list.
     */
    public static int getUnreadCount(@Nullable List<CrispAPIConversationData> conversations) {
        int count = 0;
        if (conversations != null) {
            for (CrispAPIConversationData conversation : conversations) {
                count += conversation.getUnreadForOperator();
            }
        }
        return count;
    }

    @NonNull
    public static List<CrispAPIConversationData> conversationsMentioningUser(@NonNull List<CrispAPIConversationData> conversations, @NonNull String userId) {
        final List<CrispAPIConversationData> mentioning = new ArrayList<>();
        for (CrispAPIConversationData conversation : conversations) {
            // Null entries are skipped; matching conversations keep their input order.
            if (conversation != null && conversation.mentions != null && conversation.mentions.contains(userId)) {
                mentioning.add(conversation);
            }
        }
        return mentioning;
    }

    public static void markConversationsAsReadByOperator(@NonNull List<CrispAPIConversationData> conversations) {
        for (CrispAPIConversationData conversation : conversations) {
            // Changes only the objects in memory, and nothing is written. Conversations without
            // counters already report zero.
            if (conversation.unread != null) {
                conversation.unread.operator = 0;
            }
        }
    }

    /**
     * Copies the local-only fields of the stored conversation into its fresh copy.
     */
    public static void preserveTransientFields(@NonNull CrispAPIConversationData oldConversation, @NonNull CrispAPIConversationData newConversation) {
        // Only fields the fresh copy lacks are filled, and by reference, so both copies then share
        // the same compose and pages objects.
        if (newConversation.compose == null) {
            newConversation.compose = oldConversation.compose;
        }
        if (newConversation.pages == null) {
            newConversation.pages = oldConversation.pages;
        }
        if (newConversation.latestMessageReadByVisitor == null) {
            newConversation.latestMessageReadByVisitor = oldConversation.latestMessageReadByVisitor;
        }
        if (newConversation.detectedLocale == null) {
            newConversation.detectedLocale = oldConversation.detectedLocale;
        }
        if (newConversation.translateState == null) {
            newConversation.translateState = oldConversation.translateState;
        }
    }

    /**
     * Same as above for each fresh conversation whose stored copy is in the map, keyed by session
     * id.
     */
    public static void preserveTransientFields(@NonNull Map<String, CrispAPIConversationData> oldConversations, @NonNull Map<String, CrispAPIConversationData> newConversations) {
        for (Map.Entry<String, CrispAPIConversationData> entry : newConversations.entrySet()) {
            // Fresh conversations with no stored copy are left as they are, and stored ones
            // missing from the fresh map are ignored.
            final CrispAPIConversationData oldConversation = oldConversations.get(entry.getKey());
            if (oldConversation != null) {
                preserveTransientFields(oldConversation, entry.getValue());
            }
        }
    }

    /**
     * Update document marking conversations as resolved.
     */
    public static Document resolvedDocument() {
        final Document document = new Document();
        // Holds only the status key, set to RESOLVED's ordinal 2, the same form write stores, so
        // the document can serve as a partial update of that one field.
        document.put(STATUS_KEY, toStatus(State.RESOLVED));
        return document;
    }

    private static int toStatus(@Nullable State state) {
        // A null state maps to UNRESOLVED's ordinal 1, so every stored document carries a status.
        return state != null ? state.ordinal() : State.UNRESOLVED.ordinal();
    }

    /* Nitrite */

    @Override
    public Document write(NitriteMapper mapper) {
        // Starts from the parent class's document. The local-only fields are stored too, so they
        // survive a restart even though Gson never fills them.
        final Document document = super.write(mapper);
        document.put(SESSION_ID_NITRITE_KEY, sessionId);
        document.put(WEBSITE_ID_NITRITE_KEY, websiteId);
        document.put(PEOPLE_ID_NITRITE_KEY, peopleId);
        // Stored as 0, 1 or 2 so that the repository can query it.
        document.put(STATUS_KEY, toStatus(status));
        document.put(IS_VERIFIED_NITRITE_KEY, isVerified);
        document.put(IS_BLOCKED_NITRITE_KEY, isBlocked);
        document.put(AVAILABILITY_KEY, availability != null ? availability.name() : null);
        document.put(LAST_MESSAGE_NITRITE_KEY, lastMessage);
        // Stores a copy, so later changes to mentions do not alter the document.
        document.put(MENTIONS_KEY, mentions != null ? new ArrayList<>(mentions) : null);
        document.put(PARTICIPANTS_KEY, CrispDatabase.toDocumentsList(mapper, participants));
        document.put(ASSIGNED_KEY, assigned != null ? assigned.write(mapper) : null);
        // The unread subdocument is written even without counters, as zeros, so the
        // unread.operator index always finds a number.
        final Document unreadDocument = new Document();
        unreadDocument.put("operator", getUnreadForOperator());
        unreadDocument.put("visitor", unread != null ? unread.visitor : 0);
        document.put(UNREAD_KEY, unreadDocument);
        document.put(META_KEY, meta != null ? meta.write(mapper) : null);
        document.put(UPDATED_AT_NITRITE_KEY, updatedAt);
        // Transient
        document.put(COMPOSE_KEY, compose != null ? compose.write(mapper) : null);
        document.put(PAGES_KEY, CrispDatabase.toDocumentsList(mapper, pages));
        document.put(LATEST_MESSAGE_READ_BY_VISITOR_KEY, latestMessageReadByVisitor);
        // A language tag such as "fr-FR" round-trips through Locale.forLanguageTag in read.
        document.put(DETECTED_LOCALE_KEY, detectedLocale != null ? detectedLocale.toLanguageTag() : null);
        document.put(TRANSLATE_STATE_KEY, translateState != null ? translateState.name() : null);
        return document;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void read(NitriteMapper mapper, Document document) {
        super.read(mapper, document);
        if (document != null) {
            sessionId = document.get(SESSION_ID_NITRITE_KEY, String.class);
            websiteId = document.get(WEBSITE_ID_NITRITE_KEY, String.class);
            peopleId = document.get(PEOPLE_ID_NITRITE_KEY, String.class);
            final Integer statusValue = document.get(STATUS_KEY, Integer.class);
            // The stored ordinal indexes State.values(), so it must be 0, 1 or 2, or reading
            // throws.
            status = statusValue != null ? State.values()[statusValue] : null;
            isVerified = Boolean.TRUE.equals(document.get(IS_VERIFIED_NITRITE_KEY));
            isBlocked = Boolean.TRUE.equals(document.get(IS_BLOCKED_NITRITE_KEY));
            final String availabilityName = document.get(AVAILABILITY_KEY, String.class);
            // Stored enum names, here and for the translate state, go through valueOf, so they
            // must match a current constant exactly.
            availability = availabilityName != null ? Availability.valueOf(availabilityName) : null;
            lastMessage = document.get(LAST_MESSAGE_NITRITE_KEY, String.class);
            // Unchecked cast: the list is taken to hold strings, as write stores them.
            mentions = (List<String>) document.get(MENTIONS_KEY);
            participants = toElements(mapper, (List<Document>) document.get(PARTICIPANTS_KEY), CrispAPIConversationParticipant.class);
            final Document assignedDocument = document.get(ASSIGNED_KEY, Document.class);
            // Reset before reading, so a reused object does not keep an old assignment when the
            // key is absent.
            assigned = null;
            if (assignedDocument != null) {
                assigned = new CrispAPIConversationAssigned();
                assigned.read(mapper, assignedDocument);
            }
            final Document unreadDocument = document.get(UNREAD_KEY, Document.class);
            // The counters are always recreated, so after read, unread is never null and missing
            // values read as 0.
            unread = new Unread();
            if (unreadDocument != null) {
                final Integer operator = unreadDocument.get("operator", Integer.class);
                final Integer visitor = unreadDocument.get("visitor", Integer.class);
                unread.operator = operator != null ? operator : 0;
                unread.visitor = visitor != null ? visitor : 0;
            }
            final Document metaDocument = document.get(META_KEY, Document.class);
            meta = null;
            if (metaDocument != null) {
                meta = new CrispAPIConversationMeta();
                meta.read(mapper, metaDocument);
            }
            final Long updatedAtValue = document.get(UPDATED_AT_NITRITE_KEY, Long.class);
            // A missing updatedAt reads as 0, which puts the conversation last in the most-recent
            // order.
            updatedAt = updatedAtValue != null ? updatedAtValue : 0L;
            // Transient
            final Document composeDocument = document.get(COMPOSE_KEY, Document.class);
            compose = null;
            if (composeDocument != null) {
                compose = new CrispAPIConversationCompose();
                compose.read(mapper, composeDocument);
            }
            // A failed page conversion leaves pages null, which getPages shows as empty.
            pages = toElements(mapper, (List<Document>) document.get(PAGES_KEY), CrispAPIConversationPage.class);
            latestMessageReadByVisitor = document.get(LATEST_MESSAGE_READ_BY_VISITOR_KEY, Long.class);
            final String localeTag = document.get(DETECTED_LOCALE_KEY, String.class);
            detectedLocale = localeTag != null ? Locale.forLanguageTag(localeTag) : null;
            final String translateStateName = document.get(TRANSLATE_STATE_KEY, String.class);
            translateState = translateStateName != null ? TranslateState.valueOf(translateStateName) : null;
        }
    }

    @Nullable
    private static <T extends org.dizitart.no2.mapper.Mappable> List<T> toElements(NitriteMapper mapper, @Nullable List<Document> documents, Class<T> type) {
        try {
            return CrispDatabase.toElementsList(mapper, documents, type);
        } catch (InstantiationException | IllegalAccessException exception) {
            return null;
        }
    }
}
