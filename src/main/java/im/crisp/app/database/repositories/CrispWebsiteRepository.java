/*
 * Stores the list of websites in the shared Nitrite database and tracks which one is selected.
 * Methods share a cached static repository handle that is fetched again when closed or dropped.
 * select marks one website with a direct update, then sets the flag to false on every other
 * website with a document update, and reports success only when both writes touched the expected
 * number of records; getSelected reads the flagged record back.
 */
package im.crisp.app.database.repositories;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import im.crisp.app.database.CrispDatabase;
import im.crisp.app.network.serial.data.CrispAPIWebsiteData;

import java.util.ArrayList;
import java.util.List;

import org.dizitart.no2.Document;
import org.dizitart.no2.Nitrite;
import org.dizitart.no2.WriteResult;
import org.dizitart.no2.objects.ObjectRepository;
import org.dizitart.no2.objects.filters.ObjectFilters;

public final class CrispWebsiteRepository {

    private static ObjectRepository<CrispAPIWebsiteData> repository;

    @Nullable
    private static ObjectRepository<CrispAPIWebsiteData> getRepository() {
        // Replacing a closed or dropped handle lets the repository be used again after
        // clearRepository.
        if (repository == null || repository.isClosed() || repository.isDropped()) {
            Nitrite instance = CrispDatabase.getInstance().open();
            repository = instance != null ? instance.getRepository(CrispAPIWebsiteData.class) : null;
        }

        return repository;
    }

    public static long size() {
        ObjectRepository<CrispAPIWebsiteData> instance = getRepository();

        return instance != null ? instance.size() : 0L;
    }

    public static void clearRepository() {
        ObjectRepository<CrispAPIWebsiteData> instance = getRepository();

        if (instance != null) {
            instance.drop();
        }
    }

    public static List<CrispAPIWebsiteData> getAll() {
        ObjectRepository<CrispAPIWebsiteData> instance = getRepository();

        // Unlike the other reads, an empty list rather than null is returned when no database is
        // open.
        return instance != null ? instance.find().toList() : new ArrayList<>();
    }

    @Nullable
    public static CrispAPIWebsiteData get(String id) {
        ObjectRepository<CrispAPIWebsiteData> instance = getRepository();

        return instance != null ? instance
                .find(ObjectFilters.eq("id", id))
                .firstOrDefault() : null;
    }

    @Nullable
    public static CrispAPIWebsiteData getSelected() {
        ObjectRepository<CrispAPIWebsiteData> instance = getRepository();

        // The first record with selected set to true, or null when none is flagged.
        return instance != null ? instance
                .find(ObjectFilters.eq("selected", true))
                .firstOrDefault() : null;
    }

    public static boolean insert(@NonNull CrispAPIWebsiteData website) {
        ObjectRepository<CrispAPIWebsiteData> instance = getRepository();

        if (instance != null) {
            // Upsert inserts the website if absent and updates it otherwise; true only when
            // exactly one record was written.
            WriteResult result = instance.update(website, true);
            return result.getAffectedCount() == 1;
        }

        return false;
    }

    public static int insertAll(@NonNull List<CrispAPIWebsiteData> websites) {
        ObjectRepository<CrispAPIWebsiteData> instance = getRepository();
        return instance != null ? CrispDatabase.insertAllOrUpdate(instance, websites) : -1;
    }

    public static boolean select(String id) {
        long websiteCount = count();
        // The count taken before the writes is compared with how many records get unselected.
        if (websiteCount == -1) return false;
        CrispAPIWebsiteData website = get(id);
        if (website == null) return false;
        website.setSelected(true);

        ObjectRepository<CrispAPIWebsiteData> instance = getRepository();
        if (instance == null) return false;

        // Upsert is off, so a website missing from storage is never created here.
        WriteResult result = instance.update(website, false);

        // With 4 stored websites, selecting "b" expects the update to touch 1 record and
        // unselectExcept to touch 3, that is 4 - 1; any other count gives false.
        return result.getAffectedCount() == 1 && unselectExcept(id) == websiteCount - 1;
    }

    private static long count() {
        ObjectRepository<CrispAPIWebsiteData> instance = getRepository();

        // -1 marks a missing database, as opposed to an empty repository of size 0.
        return instance != null ? instance.size() : -1L;
    }

    private static int unselectExcept(String id) {
        Document document = new Document();
        document.put("selected", false);

        ObjectRepository<CrispAPIWebsiteData> instance = getRepository();

        // Sets selected to false on every record whose id differs from the given one and returns
        // the affected count, or -1 when no database is open.
        return instance != null ? instance.update(ObjectFilters.not(ObjectFilters.eq("id", id)), document)
                .getAffectedCount() : -1;
    }

    public static int clear() {
        ObjectRepository<CrispAPIWebsiteData> instance = getRepository();

        // Removes every record but keeps the repository, unlike clearRepository, which drops it;
        // returns the removed count or -1.
        return instance != null ? instance.remove(ObjectFilters.ALL).getAffectedCount() : -1;
    }

}
