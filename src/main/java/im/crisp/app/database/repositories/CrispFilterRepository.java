/*
 * Stores conversation filter records in Nitrite and tracks which filter is selected for each
 * website. Filter queries use the field name websiteID with that casing, together with the
 * CONVERSATION type value. select sets the chosen filter as selected, then bulk-unselects the
 * website's other conversation filters. It checks the result against a count taken beforehand, so
 * the sequence count, select, unselect must stay in this order. insertAll de-duplicates by
 * filterId and merges transient fields from stored copies before the upsert, and every method
 * falls back when the cached repository cannot be reopened.
 */
package im.crisp.app.database.repositories;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import im.crisp.app.database.CrispDatabase;
import im.crisp.app.network.serial.data.filter.CrispAPIOtherFilterData;
import im.crisp.app.utils.ListUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dizitart.no2.Document;
import org.dizitart.no2.FindOptions;
import org.dizitart.no2.Nitrite;
import org.dizitart.no2.SortOrder;
import org.dizitart.no2.WriteResult;
import org.dizitart.no2.objects.Cursor;
import org.dizitart.no2.objects.ObjectRepository;
import org.dizitart.no2.objects.filters.ObjectFilters;

public final class CrispFilterRepository {

    private static ObjectRepository<CrispAPIOtherFilterData> repository = null;

    private static ObjectRepository<CrispAPIOtherFilterData> getRepository() {
        if (repository == null || repository.isClosed() || repository.isDropped()) {
            final Nitrite db = CrispDatabase.getInstance().open();
            repository = db != null ? db.getRepository(CrispAPIOtherFilterData.class) : null;
        }
        return repository;
    }

    public static long size() {
        final ObjectRepository<CrispAPIOtherFilterData> repository = CrispFilterRepository.getRepository();
        if (repository == null) {
            return 0L;
        }

        return repository.size();
    }

    public static void clearRepository() {
        final ObjectRepository<CrispAPIOtherFilterData> repository = CrispFilterRepository.getRepository();
        if (repository == null) {
            return;
        }

        repository.drop();
    }

    /**
     * Counts the website's conversation-type filters with the cursor's totalCount. It returns -1
     * when the database is unavailable, so callers can tell failure apart from zero filters.
     */
    private static long count(@NonNull final String websiteId) {
        final ObjectRepository<CrispAPIOtherFilterData> repository = CrispFilterRepository.getRepository();
        if (repository == null) {
            return -1L;
        }
        final Cursor<CrispAPIOtherFilterData> cursor = repository.find(
                ObjectFilters.and(
                        ObjectFilters.eq("websiteID", websiteId),
                        ObjectFilters.eq("type", CrispAPIOtherFilterData.Type.CONVERSATION.getValue())
                )
        );

        return cursor.totalCount();
    }

    public static CrispAPIOtherFilterData get(@NonNull final String filterId) {
        final ObjectRepository<CrispAPIOtherFilterData> repository = CrispFilterRepository.getRepository();
        if (repository == null) {
            return null;
        }

        // Returns the first filter with this filterId, or null when none is stored or the database
        // is unavailable.
        return repository.find(ObjectFilters.eq("filterId", filterId)).firstOrDefault();
    }

    public static CrispAPIOtherFilterData getSelected(@NonNull final String websiteId) {
        final ObjectRepository<CrispAPIOtherFilterData> repository = CrispFilterRepository.getRepository();
        if (repository == null) {
            return null;
        }

        // Returns null when no conversation filter of the website is marked selected.
        return repository.find(
                ObjectFilters.and(
                        ObjectFilters.eq("websiteID", websiteId),
                        ObjectFilters.eq("type", CrispAPIOtherFilterData.Type.CONVERSATION.getValue()),
                        ObjectFilters.eq("selected", true)
                )
        ).firstOrDefault();
    }

    /**
     * Bulk lookup keyed by filterId. It is null only when the database is unavailable; later
     * duplicates overwrite earlier ones in the map.
     */
    private static @Nullable
    Map<String, CrispAPIOtherFilterData> get(@NonNull final Set<String> filterIds) {
        final ObjectRepository<CrispAPIOtherFilterData> repository = CrispFilterRepository.getRepository();
        if (repository == null) {
            return null;
        }

        final List<CrispAPIOtherFilterData> oldFilters = ListUtils.removeNulls(
                repository.find(
                        ObjectFilters.in("filterId", filterIds.toArray())
                ).toList()
        );
        final Map<String, CrispAPIOtherFilterData> result = new HashMap<>(oldFilters.size());
        for (CrispAPIOtherFilterData filter : oldFilters) {
            result.put(filter.getFilterId(), filter);
        }
        return result;
    }

    public static boolean select(@NonNull final String websiteId, @NonNull final String filterId) {
        // Count the number of filters that must be unselected;
        // Could return an error
        final long counter = CrispFilterRepository.count(websiteId);
        if (counter == -1L) {
            return false;
        }

        // Try to select the filter;
        // Could return an error
        final CrispAPIOtherFilterData filter = CrispFilterRepository.get(filterId);
        if (filter == null) {
            return false;
        }
        filter.setSelected(true);

        final ObjectRepository<CrispAPIOtherFilterData> repository = CrispFilterRepository.getRepository();
        if (repository == null) {
            return false;
        }
        // Upsert is off, so a filter missing from storage is not inserted. Exactly one document
        // must be affected.
        final WriteResult result = repository.update(filter, false);
        if (result.getAffectedCount() != 1) {
            return false;
        }

        // Unselect all other filters except the one matching the targeted ID
        // Could return an error
        final int nbUnselectedFilters = CrispFilterRepository.unselectExcept(websiteId, filterId);
        // Every conversation filter except the target must be unselected. Example: with 4
        // conversation filters on the website, 3 must be affected. If the target is not one of the
        // website's conversation filters, the count no longer matches and false is returned.
        return nbUnselectedFilters == counter - 1;
    }

    /**
     * Unselects every conversation filter of the website except the given one.
     *
     * @param websiteId Unique identifier of the website.
     * @param filterId  Identifier of the filter to leave untouched.
     * @return {@code -1} if failed, the number of unselected filters otherwise.
     */
    private static int unselectExcept(@NonNull final String websiteId, @NonNull final String filterId) {
        // A partial document carrying only selected=false, so no other field of the matching
        // filters is changed.
        Document destination = new Document();
        destination.put("selected", false);
        final ObjectRepository<CrispAPIOtherFilterData> repository = CrispFilterRepository.getRepository();
        // The not(eq filterId) clause leaves the target filter untouched. The result is -1 when
        // the repository is unavailable, and otherwise the number of documents updated.
        return repository != null ? repository.update(
                ObjectFilters.and(
                        ObjectFilters.eq("websiteID", websiteId),
                        ObjectFilters.eq("type", CrispAPIOtherFilterData.Type.CONVERSATION.getValue()),
                        ObjectFilters.not(
                                ObjectFilters.eq("filterId", filterId)
                        )
                ),
                destination
        ).getAffectedCount() : -1;
    }


    public static boolean unselectAll(@NonNull final String websiteId) {
        final long counter = CrispFilterRepository.count(websiteId);
        if (counter == -1L) {
            return false;
        }

        // Nothing to unselect counts as success, without a write.
        if (counter == 0) {
            return true;
        }

        Document destination = new Document();
        destination.put("selected", false);

        final ObjectRepository<CrispAPIOtherFilterData> repository = CrispFilterRepository.getRepository();
        if (repository == null) {
            return false;
        }
        final WriteResult result = repository.update(
                ObjectFilters.and(
                        ObjectFilters.eq("websiteID", websiteId),
                        ObjectFilters.eq("type", CrispAPIOtherFilterData.Type.CONVERSATION.getValue())
                ),
                destination
        );

        // Success requires every counted conversation filter to have been updated.
        return result.getAffectedCount() == counter;
    }

    /**
     * Retrieves a paginated list of conversation filters of the website, sorted by label.
     *
     * @param websiteId  Unique identifier of the website.
     * @param pageNumber The page number to retrieve.
     * @return A list of {@code CrispAPIOtherFilterData} objects.
     */
    public static List<CrispAPIOtherFilterData> getConversationPage(@NonNull final String websiteId, final int pageNumber) {
        final ObjectRepository<CrispAPIOtherFilterData> repository = CrispFilterRepository.getRepository();
        if (repository == null) {
            return null;
        }

        // Sorting by label and paging are done by Nitrite in the query, not in memory. Page 1
        // starts at offset 0 and page 2 at LIMIT_DEFAULT, each returning at most LIMIT_DEFAULT
        // filters.
        return ListUtils.removeNulls(
                repository.find(
                        ObjectFilters.and(
                                ObjectFilters.eq("type", CrispAPIOtherFilterData.Type.CONVERSATION.getValue()),
                                ObjectFilters.eq("websiteID", websiteId)
                        ),
                        FindOptions
                                .sort("label", SortOrder.Ascending)
                                .thenLimit(
                                        (pageNumber - 1) * CrispDatabase.LIMIT_DEFAULT,
                                        CrispDatabase.LIMIT_DEFAULT
                                )
                ).toList()
        );
    }

    /**
     * @param filters Filters list to insert or update.
     * @return {@code -1} if failed, the total number of affected filters otherwise.
     */
    public static int insertAll(@NonNull final List<CrispAPIOtherFilterData> filters) {
        if (filters.isEmpty()) {
            return 0;
        }

        // Keying by filterId collapses duplicate ids in the input to the last occurrence before
        // anything is written.
        final HashMap<String, CrispAPIOtherFilterData> newFilters = new HashMap<>(filters.size());
        for (final CrispAPIOtherFilterData filter : filters) {
            newFilters.put(filter.getFilterId(), filter);
        }

        final Map<String, CrispAPIOtherFilterData> oldFilters = CrispFilterRepository.get(newFilters.keySet());
        if (oldFilters != null) {
            CrispAPIOtherFilterData.preserveTransientFields(oldFilters, newFilters);
        }

        final ObjectRepository<CrispAPIOtherFilterData> repository = CrispFilterRepository.getRepository();
        // Returns -1 when the repository is unavailable; otherwise it returns insertAllOrUpdate's
        // count over the de-duplicated filters.
        return repository != null ? CrispDatabase.insertAllOrUpdate(repository, newFilters.values()) : -1;
    }
}
