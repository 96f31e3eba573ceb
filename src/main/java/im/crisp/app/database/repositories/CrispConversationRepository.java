/*
 * Caches conversation records in Nitrite, scoped by websiteId and sessionId, and serves paginated,
 * filtered views of them. All methods share one static repository handle, which getRepository
 * reopens through CrispDatabase when it is missing, closed or dropped. Writes first load the
 * stored copies of the same sessions, so preserveTransientFields can carry values from the old
 * objects into the incoming ones before the upsert. getPage queries Nitrite, optionally narrows
 * the result in memory for mentions, sorts it, then slices it into pages. Bulk updates compare the
 * affected count with the number of matching documents found beforehand.
 */
package im.crisp.app.database.repositories;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import im.crisp.app.database.CrispDatabase;
import im.crisp.app.network.serial.data.CrispAPILoginData;
import im.crisp.app.network.serial.data.conversation.CrispAPIConversationData;
import im.crisp.app.network.serial.data.filter.CrispAPICommonFilterData;
import im.crisp.app.utils.ListUtils;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dizitart.no2.Nitrite;
import org.dizitart.no2.WriteResult;
import org.dizitart.no2.objects.ObjectFilter;
import org.dizitart.no2.objects.ObjectRepository;
import org.dizitart.no2.objects.filters.ObjectFilters;

public final class CrispConversationRepository {

    /**
     * The product is computed in int arithmetic and equals 1,814,400,000 ms, which is still below
     * Integer.MAX_VALUE before it is widened to long.
     */
    private static final long THREE_WEEKS_CACHE_EXPIRED_MS = 21 * 24 * 60 * 60 * 1000;

    private static ObjectRepository<CrispAPIConversationData> repository = null;

    private static ObjectRepository<CrispAPIConversationData> getRepository() {
        if (repository == null || repository.isClosed() || repository.isDropped()) {
            final Nitrite db = CrispDatabase.getInstance().open();
            repository = db != null ? db.getRepository(CrispAPIConversationData.class) : null;
        }
        return repository;
    }

    public static long size() {
        final ObjectRepository<CrispAPIConversationData> repository = CrispConversationRepository.getRepository();
        if (repository == null) {
            return 0L;
        }

        return repository.size();
    }

    public static void clearRepository() {
        final ObjectRepository<CrispAPIConversationData> repository = CrispConversationRepository.getRepository();
        if (repository == null) {
            return;
        }

        repository.drop();
    }

    public static void removeOutdatedElements() {
        final ObjectRepository<CrispAPIConversationData> repository = CrispConversationRepository.getRepository();
        if (repository == null) {
            return;
        }

        // Deletes conversations whose status is 2, which getPage treats as resolved, or whose
        // updatedAt is before the current time minus three weeks. Example: at time T, anything
        // with updatedAt below T − 1,814,400,000 is removed.
        repository.remove(ObjectFilters.or(
                ObjectFilters.eq("status", 2),
                ObjectFilters.lt("updatedAt", (new Date()).getTime() - THREE_WEEKS_CACHE_EXPIRED_MS)
        ));
    }

    /**
     * Rebuilds the indexes on the fields that the filters in this class query; async is passed
     * straight through to Nitrite.
     */
    public static void rebuildIndices(boolean async) {
        final ObjectRepository<CrispAPIConversationData> repository = CrispConversationRepository.getRepository();
        if (repository == null) {
            return;
        }

        repository.rebuildIndex("sessionId", async);
        repository.rebuildIndex("status", async);
        repository.rebuildIndex("unread.operator", async);
        repository.rebuildIndex("updatedAt", async);
        repository.rebuildIndex("websiteId", async);
    }

    public static CrispAPIConversationData get(@NonNull final String websiteId, @NonNull final String sessionId) {
        // Records a Crashlytics breadcrumb with both ids before the lookup runs, even when the
        // database is unavailable.
        FirebaseCrashlytics.getInstance().log("ConversationRepo.get(" + websiteId + ", " + sessionId + ")");
        final ObjectRepository<CrispAPIConversationData> repository = CrispConversationRepository.getRepository();
        if (repository == null) {
            return null;
        }

        // Both ids must match; the first matching document is returned, or null if none matches.
        return repository.find(
                ObjectFilters.and(
                        ObjectFilters.eq("sessionId", sessionId),
                        ObjectFilters.eq("websiteId", websiteId)
                )
        ).firstOrDefault();
    }

    /**
     * Matches on sessionId alone, ignoring websiteId. The result is null only when the database is
     * unavailable and an empty map when nothing matches. If two stored documents share a
     * sessionId, the later one overwrites the earlier in the map.
     */
    private static @Nullable
    Map<String, CrispAPIConversationData> get(@NonNull final Set<String> sessionIds) {
        final ObjectRepository<CrispAPIConversationData> repository = CrispConversationRepository.getRepository();
        if (repository == null) {
            return null;
        }

        final List<CrispAPIConversationData> oldConversations = ListUtils.removeNulls(
                repository.find(
                        ObjectFilters.in("sessionId", sessionIds.toArray())
                ).toList()
        );
        final Map<String, CrispAPIConversationData> result = new HashMap<>(oldConversations.size());
        for (CrispAPIConversationData conversation : oldConversations) {
            result.put(conversation.getSessionId(), conversation);
        }
        return result;
    }

    public static List<CrispAPIConversationData> getAll() {
        final ObjectRepository<CrispAPIConversationData> repository = CrispConversationRepository.getRepository();
        if (repository == null) {
            return Collections.emptyList();
        }

        return ListUtils.removeNulls(repository.find().toList());
    }

    /**
     * Retrieves a paginated list of conversation data based on the website identifier and filter type.
     *
     * @param websiteId     Identifier of the website.
     * @param filterType    Type of filter to be applied on the conversations. Handled options are:
     *                      <ul>
     *                          <li>{@code CrispAPICommonFilterData.Filter.ALL}</li>
     *                          <li>{@code CrispAPICommonFilterData.Filter.UNREAD}</li>
     *                          <li>{@code CrispAPICommonFilterData.Filter.UNRESOLVED}</li>
     *                          <li>{@code CrispAPICommonFilterData.Filter.MENTION}</li>
     *                          <li>{@code CrispAPICommonFilterData.Filter.RESOLVED}</li>
     *                      </ul>
     * @param pageNumber    The page number to retrieve.
     * @return A list of {@code CrispAPIConversationData} objects representing conversations.
     */
    public static @Nullable
    List<CrispAPIConversationData> getPage(@NonNull final String websiteId, @NonNull final CrispAPICommonFilterData.Filter filterType, int pageNumber) {
        final ObjectRepository<CrispAPIConversationData> repository = CrispConversationRepository.getRepository();
        if (repository == null) {
            return null;
        }

        ObjectFilter filterCondition;
        List<CrispAPIConversationData> rawConversations;

        boolean hasMentionInsideConversation = false;
        String userId = null;

        // Every branch scopes the query to websiteId. MENTION fetches all of the website's
        // conversations and narrows them in memory after the query.
        switch (filterType) {
            case MENTION:
                CrispAPILoginData sessionData = CrispSessionRepository.get();
                userId = (sessionData != null) ? sessionData.getUserId() : null;
                // Without a logged-in user id, nothing can be mentioned, so an empty list is
                // returned without querying.
                if (userId == null) {
                    return Collections.emptyList();
                }
                hasMentionInsideConversation = true;
                filterCondition = ObjectFilters.eq("websiteId", websiteId);
                break;
            case UNREAD:
                // Keeps conversations whose operator unread counter is greater than 0.
                filterCondition = ObjectFilters.and(
                        ObjectFilters.eq("websiteId", websiteId),
                        ObjectFilters.gt("unread.operator", 0)
                );
                break;
            case UNRESOLVED:
                // Status 0 or 1 counts as unresolved, as opposed to status 2 in the RESOLVED
                // branch.
                filterCondition = ObjectFilters.and(
                        ObjectFilters.eq("websiteId", websiteId),
                        ObjectFilters.or(
                                ObjectFilters.eq("status", 0),
                                ObjectFilters.eq("status", 1)
                        )
                );
                break;
            case RESOLVED:
                filterCondition = ObjectFilters.and(
                        ObjectFilters.eq("websiteId", websiteId),
                        ObjectFilters.eq("status", 2)
                );
                break;
            case ALL:
                filterCondition = ObjectFilters.eq("websiteId", websiteId);
                break;
            default:
                filterCondition = null;
        }
        rawConversations = repository.find(filterCondition).toList();

        if (hasMentionInsideConversation) {
            rawConversations = CrispAPIConversationData.conversationsMentioningUser(rawConversations, userId);
        }
        // Sorting happens on the full result before slicing, so page boundaries follow the default
        // comparator and not storage order.
        Collections.sort(rawConversations, CrispAPIConversationData.getDefaultComparator());

        int totalConversations = rawConversations.size();
        // Pages are 1-based and hold 20 items; fromIndex is clamped so that a page past the end
        // never starts beyond the list. Example: with 45 items, page 3 is 40..45 and page 4 is
        // 45..45, which is empty. With 0 items the slice is 0..0, so the result is
        // empty.
        int fromIndex = Math.min((pageNumber - 1) * CrispDatabase.LIMIT_DEFAULT, totalConversations);
        int toIndex = Math.min(pageNumber * CrispDatabase.LIMIT_DEFAULT, totalConversations);
        // subList returns a view backed by the sorted list, not an independent copy.
        return rawConversations.subList(fromIndex, toIndex);
    }

    /**
     * @param conversations Conversations list to insert or update.
     * @return {@code -1} if failed, the total number of affected conversations otherwise.
     */
    public static int insertAll(@NonNull final List<CrispAPIConversationData> conversations) {
        // An empty input returns 0 without opening the database.
        if (conversations.isEmpty()) {
            return 0;
        }

        // Keying by sessionId collapses duplicates in the input to the last occurrence. Example:
        // three items where two share a sessionId lead to two writes.
        final HashMap<String, CrispAPIConversationData> newConversations = new HashMap<>(conversations.size());
        for (final CrispAPIConversationData conversation : conversations) {
            newConversations.put(conversation.getSessionId(), conversation);
        }

        // A null map means the database could not be opened, so no fields are carried over; the
        // repository check below then yields -1.
        final Map<String, CrispAPIConversationData> oldConversations = CrispConversationRepository.get(newConversations.keySet());
        if (oldConversations != null) {
            CrispAPIConversationData.preserveTransientFields(oldConversations, newConversations);
        }

        final ObjectRepository<CrispAPIConversationData> repository = CrispConversationRepository.getRepository();
        // Returns -1 when the repository is unavailable; otherwise it returns insertAllOrUpdate's
        // count over the de-duplicated values.
        return repository != null ? CrispDatabase.insertAllOrUpdate(repository, newConversations.values()) : -1;
    }

    public static boolean insert(@NonNull final CrispAPIConversationData conversation) {
        // The stored copy is looked up by website and session before the write so that
        // preserveTransientFields can copy its values into the incoming object.
        final CrispAPIConversationData oldConversation = CrispConversationRepository.get(conversation.getWebsiteId(), conversation.getSessionId());
        if (oldConversation != null) {
            CrispAPIConversationData.preserveTransientFields(oldConversation, conversation);
        }

        final ObjectRepository<CrispAPIConversationData> repository = CrispConversationRepository.getRepository();
        if (repository == null) {
            return false;
        }

        // Upsert: the conversation is inserted when absent. Success requires exactly one affected
        // document.
        final WriteResult result = repository.update(conversation, true);
        return result.getAffectedCount() == 1;
    }

    public static boolean markConversationsAsRead(@NonNull final String websiteId, @Nullable final List<String> sessionIds) {
        final ObjectRepository<CrispAPIConversationData> repository = CrispConversationRepository.getRepository();
        if (repository == null) {
            return false;
        }

        ObjectFilter objWebsiteIdFilter, objSessionIdFilter;
        objWebsiteIdFilter = ObjectFilters.eq("websiteId", websiteId);
        objSessionIdFilter = null;
        // A null sessionIds applies the change to every conversation of the website; a list
        // restricts it to those sessions.
        if (sessionIds != null) {
            objSessionIdFilter = ObjectFilters.in("sessionId", sessionIds.toArray());
        }

        List<CrispAPIConversationData> conversations = ListUtils.removeNulls(
                repository.find(
                objSessionIdFilter != null ? ObjectFilters.and(objWebsiteIdFilter, objSessionIdFilter) : objWebsiteIdFilter
                ).toList()
        );

        // The count is taken before the objects are modified, so success means every conversation
        // found was written back.
        int nbUpdates = conversations.size();

        // Changes the loaded objects in memory; the following insertAllOrUpdate persists them.
        CrispAPIConversationData.markConversationsAsReadByOperator(conversations);
        int update = CrispDatabase.insertAllOrUpdate(repository, conversations);
        return update == nbUpdates;
    }

    public static boolean resolveConversations(@NonNull final String websiteId, @Nullable final List<String> sessionIds) {
        final ObjectRepository<CrispAPIConversationData> repository = CrispConversationRepository.getRepository();
        if (repository == null) {
            return false;
        }

        ObjectFilter filterObject = null, objWebsiteIdFilter, objSessionIdFilter;

        objWebsiteIdFilter = ObjectFilters.eq("websiteId", websiteId);
        objSessionIdFilter = null;
        if (sessionIds != null) {
            objSessionIdFilter = ObjectFilters.in("sessionId", sessionIds.toArray());
        }

        filterObject = objWebsiteIdFilter;
        if (objSessionIdFilter != null) {
            filterObject = ObjectFilters.and(objWebsiteIdFilter, objSessionIdFilter);
        }

        List<CrispAPIConversationData> conversations = ListUtils.removeNulls(
                repository.find(
                        filterObject
                ).toList()
        );
        int nbUpdates = conversations.size();
        // Applies the partial document from resolvedDocument to every match in one query, without
        // loading objects. Success requires the affected count to equal the number found just
        // before.
        final WriteResult result = repository.update(filterObject, CrispAPIConversationData.resolvedDocument());
        return result.getAffectedCount() == nbUpdates;
    }

    public static boolean remove(@NonNull final CrispAPIConversationData conversation) {
        final ObjectRepository<CrispAPIConversationData> repository = CrispConversationRepository.getRepository();
        if (repository == null) {
            return false;
        }

        // Removes by sessionId only, without checking websiteId; returns true only if exactly one
        // document was deleted.
        final WriteResult result = repository.remove(ObjectFilters.eq("sessionId", conversation.getSessionId()));
        return result.getAffectedCount() == 1;
    }
}
