/*
 * Reads and writes shortcut records in the shared Nitrite database through static methods that all
 * use one cached repository handle, reopened on demand. The search method filters a website's
 * enabled shortcuts by an optional bang term, groups them by tag, orders the groups so the closest
 * matches come first, and flags the first shortcut of the first group as selected. Writes are
 * upserts, and deletes match on the shortcutId field, either for one record or for every record of
 * a website.
 */
package im.crisp.app.database.repositories;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import im.crisp.app.database.CrispDatabase;
import im.crisp.app.network.serial.data.shortcut.CrispAPIShortcutData;
import im.crisp.app.utils.ListUtils;

import java.util.Objects;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.dizitart.no2.FindOptions;
import org.dizitart.no2.Nitrite;
import org.dizitart.no2.SortOrder;
import org.dizitart.no2.WriteResult;
import org.dizitart.no2.objects.ObjectFilter;
import org.dizitart.no2.objects.ObjectRepository;
import org.dizitart.no2.objects.filters.ObjectFilters;

public final class CrispShortcutRepository {

    /**
     * Shared handle for every method; it is null until first use and stays null while the database
     * cannot be opened.
     */
    private static ObjectRepository<CrispAPIShortcutData> repository;

    @Nullable
    private static ObjectRepository<CrispAPIShortcutData> getRepository() {
        // A closed or dropped handle is replaced, so calls made after clearRepository get a fresh
        // repository instead of failing.
        if (repository == null || repository.isClosed() || repository.isDropped()) {
            Nitrite instance = CrispDatabase.getInstance().open();
            repository = instance != null ? instance.getRepository(CrispAPIShortcutData.class) : null;
        }

        return repository;
    }

    public static long size() {
        ObjectRepository<CrispAPIShortcutData> repositoryInstance = getRepository();

        return repositoryInstance != null ? repositoryInstance.size() : 0L;
    }

    public static void clearRepository() {
        ObjectRepository<CrispAPIShortcutData> repositoryInstance = getRepository();

        if (repositoryInstance != null) {
            // Dropping removes the whole collection; the next getRepository call sees isDropped
            // and fetches a new one.
            repositoryInstance.drop();
        }
    }

    public static boolean insert(CrispAPIShortcutData shortcutData) {
        ObjectRepository<CrispAPIShortcutData> repositoryInstance = getRepository();
        if (repositoryInstance != null) {
            // With upsert set, update inserts the shortcut when no matching record exists, so this
            // serves both new and changed shortcuts; true only when exactly one record was
            // written.
            WriteResult result = repositoryInstance.update(shortcutData, true);
            return result.getAffectedCount() == 1;
        }

        return false;
    }

    public static int insertAll(@NonNull List<CrispAPIShortcutData> shortcuts) {
        ObjectRepository<CrispAPIShortcutData> repositoryInstance = getRepository();
        // -1 signals that no database was available; otherwise the bulk helper's result is passed
        // through.
        return repositoryInstance != null ? CrispDatabase.insertAllOrUpdate(repositoryInstance, shortcuts) : -1;
    }

    private static List<CrispAPIShortcutData> get(@NonNull String websiteId) {
        ObjectRepository<CrispAPIShortcutData> repositoryInstance = getRepository();

        // Every stored shortcut of the website, enabled or not, with null entries dropped; null
        // when no database is open. clear uses it to collect ids.
        return repositoryInstance != null ? ListUtils.removeNulls(
                repositoryInstance.find(ObjectFilters.eq("websiteId", websiteId)).toList()
        ) : null;
    }

    @Nullable
    public static Map<String, List<CrispAPIShortcutData>> get(@NonNull String websiteId, @Nullable String bang) {
        ObjectFilter filterWebsiteId = ObjectFilters.eq("websiteId", websiteId);
        ObjectFilter filterIsEnabled = ObjectFilters.eq("disabled", false);
        // A null or empty term turns the bang filter off; otherwise the term is wrapped in
        // asterisks for the text filter, e.g. "re" becomes "*re*".
        String pattern = (bang == null || bang.isEmpty()) ? null : "*" + bang + "*";
        ObjectFilter filterBang = pattern != null ? ObjectFilters.text("bang", pattern) : null;

        ObjectFilter allFilters = filterBang != null
                ? ObjectFilters.and(filterWebsiteId, filterIsEnabled, filterBang)
                : ObjectFilters.and(filterWebsiteId, filterIsEnabled);
        // Results arrive sorted by bang and the groups are filled in that order, so each tag's
        // list stays in bang order.
        FindOptions findOptions = FindOptions.sort("bang", SortOrder.Ascending);
        ObjectRepository<CrispAPIShortcutData> repositoryInstance = getRepository();

        if (repositoryInstance == null) return null;

        ArrayMap<String, List<CrispAPIShortcutData>> data = new ArrayMap<>();

        for (CrispAPIShortcutData value : ListUtils.removeNulls(
                repositoryInstance.find(allFilters, findOptions).toList()
        )) {
            String tag = value.getTag();
            List<CrispAPIShortcutData> list = data.get(tag);
            if (list == null) list = new ArrayList<>(1);
            list.add(value);

            data.put(tag, list);
        }

        // Tags starting with the search term first, then tags holding a matching bang, then by tag name
        TreeMap<String, List<CrispAPIShortcutData>> sortedData = new TreeMap<>((tag1, tag2) -> {
            // Base order is natural tag order with null tags last; it is used alone when there is
            // no term and as the last tie-breaker otherwise. Since every branch falls back to it,
            // two different tags never compare equal, and putAll keeps every group.
            int result = tag1 == null && tag2 == null
                    ? 0 : tag1 != null && tag2 != null
                    ? tag1.compareTo(tag2) : (tag1 != null)
                    ? -1 : 1;

            if (bang != null && !bang.isEmpty()) {
                // Priority: tag starts with search term first
                boolean tag1Starts = tag1 != null && tag1.toLowerCase(Locale.getDefault()).startsWith(bang);
                boolean tag2Starts = tag2 != null && tag2.toLowerCase(Locale.getDefault()).startsWith(bang);

                int priority1 = tag1Starts ? -1 : 0;
                int priority2 = tag2Starts ? -1 : 0;

                if (priority1 != priority2) {
                    return priority1 - priority2;
                }

                // Secondary: prioritize bang term matches
                boolean hasExactBang1 = false;
                // During putAll every key handed to the comparator comes from data, so this lookup
                // finds a list.
                for (CrispAPIShortcutData shortcut : Objects.requireNonNull(data.get(tag1))) {
                    if (shortcut.getBang().startsWith("!" + bang)) {
                        hasExactBang1 = true;
                        break;
                    }
                }

                boolean hasExactBang2 = false;
                for (CrispAPIShortcutData shortcut : Objects.requireNonNull(data.get(tag2))) {
                    if (shortcut.getBang().startsWith("!" + bang)) {
                        hasExactBang2 = true;
                        break;
                    }
                }

                int bangPriority1 = hasExactBang1 ? -1 : 0;
                int bangPriority2 = hasExactBang2 ? -1 : 0;

                if (bangPriority1 != bangPriority2) {
                    return bangPriority1 - bangPriority2;
                }
            }

            return result;
        });

        sortedData.putAll(data);

        Map.Entry<String, List<CrispAPIShortcutData>> first = sortedData.firstEntry();
        List<CrispAPIShortcutData> firstDataSet = null;

        try {
            if (first != null) firstDataSet = first.getValue();
        } catch (IllegalStateException exception) {
            // Ignored
        }

        // Only the first shortcut of the top group is flagged; the flag is set on the returned
        // object and this method does not write it back.
        CrispAPIShortcutData selector = firstDataSet == null || firstDataSet.isEmpty()
                ? null : firstDataSet.get(0);
        if (selector != null) selector.setSelected(true);

        return sortedData;
    }

    public static boolean remove(CrispAPIShortcutData data) {
        ObjectRepository<CrispAPIShortcutData> repositoryInstance = getRepository();
        if (repositoryInstance != null) {
            WriteResult result = repositoryInstance
                    .remove(ObjectFilters.eq("shortcutId", data.getId()));

            return result.getAffectedCount() == 1;
        }

        return false;
    }

    public static void clear(@NonNull String websiteId) {
        ObjectRepository<CrispAPIShortcutData> repositoryInstance = getRepository();
        if (repositoryInstance != null) {
            List<CrispAPIShortcutData> shortcuts = get(websiteId);
            // Stops when there is nothing stored for the website.
            if (shortcuts == null || shortcuts.isEmpty()) return;

            ArrayList<String> shortcutsIds = new ArrayList<>(shortcuts.size());

            for (CrispAPIShortcutData shortcut : shortcuts) {
                shortcutsIds.add(shortcut.getId());
            }

            // Removes all collected records in one call through an in filter on shortcutId.
            repositoryInstance.remove(ObjectFilters.in("shortcutId", shortcutsIds.toArray()));
        }
    }
}
