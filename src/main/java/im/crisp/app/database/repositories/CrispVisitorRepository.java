/*
 * Persists visitor records in the shared Nitrite database and looks them up by website or by
 * session id. All methods share one cached static repository handle that is fetched again when
 * closed or dropped. Single and bulk writes are upserts; clear deletes a website's visitors by
 * first collecting their session ids and then removing them in one call.
 */
package im.crisp.app.database.repositories;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import im.crisp.app.database.CrispDatabase;
import im.crisp.app.network.serial.data.visitor.CrispAPIVisitorData;
import im.crisp.app.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;

import org.dizitart.no2.Nitrite;
import org.dizitart.no2.WriteResult;
import org.dizitart.no2.objects.ObjectRepository;
import org.dizitart.no2.objects.filters.ObjectFilters;

public final class CrispVisitorRepository {

    private static ObjectRepository<CrispAPIVisitorData> repository;

    @Nullable
    private static ObjectRepository<CrispAPIVisitorData> getRepository() {
        // A dropped or closed handle is replaced, so the repository can be used again after
        // clearRepository.
        if (repository == null || repository.isClosed() || repository.isDropped()) {
            Nitrite instance = CrispDatabase.getInstance().open();
            repository = instance != null ? instance.getRepository(CrispAPIVisitorData.class) : null;
        }

        return repository;
    }

    public static long size() {
        ObjectRepository<CrispAPIVisitorData> repositoryInstance = getRepository();

        return repositoryInstance != null ? repositoryInstance.size() : 0L;
    }

    public static void clearRepository() {
        ObjectRepository<CrispAPIVisitorData> repositoryInstance = getRepository();

        if (repositoryInstance != null) {
            repositoryInstance.drop();
        }
    }

    public static int insertAll(List<CrispAPIVisitorData> visitors) {
        ObjectRepository<CrispAPIVisitorData> repositoryInstance = getRepository();
        // -1 means no database was available; otherwise the bulk helper's result is returned
        // unchanged.
        return repositoryInstance != null ? CrispDatabase.insertAllOrUpdate(repositoryInstance, visitors) : -1;
    }

    public static boolean insert(CrispAPIVisitorData visitor) {
        ObjectRepository<CrispAPIVisitorData> repositoryInstance = getRepository();
        if (repositoryInstance != null) {
            // With upsert set, a visitor with no matching record is inserted; true only when
            // exactly one record was affected.
            WriteResult result = repositoryInstance.update(visitor, true);
            return result.getAffectedCount() == 1;
        }

        return false;
    }

    @Nullable
    public static List<CrispAPIVisitorData> getAll(@NonNull String websiteId) {
        ObjectRepository<CrispAPIVisitorData> repositoryInstance = getRepository();

        // Null entries are dropped from the result; null, not an empty list, is returned when no
        // database is open.
        return repositoryInstance != null ? ListUtils.removeNulls(
                repositoryInstance
                        .find(ObjectFilters.eq("websiteId", websiteId))
                        .toList()
        ) : null;
    }

    @Nullable
    public static CrispAPIVisitorData get(String sessionId) {
        ObjectRepository<CrispAPIVisitorData> repositoryInstance = getRepository();

        // The first visitor stored for the session, or null when none matches or no database is
        // open.
        return repositoryInstance != null ? repositoryInstance
                .find(ObjectFilters.eq("sessionId", sessionId))
                .firstOrDefault() : null;
    }

    public static void clear(@NonNull String websiteId) {
        ObjectRepository<CrispAPIVisitorData> repositoryInstance = getRepository();
        if (repositoryInstance != null) {
            List<CrispAPIVisitorData> visitors = getAll(websiteId);
            // Stops when the website has no stored visitors.
            if (visitors == null || visitors.isEmpty()) return;

            ArrayList<String> sessionIds = new ArrayList<>(visitors.size());

            for (CrispAPIVisitorData visitor : visitors) {
                sessionIds.add(visitor.getSessionId());
            }

            // Deletes every collected session in one call through an in filter on sessionId.
            repositoryInstance.remove(ObjectFilters.in("sessionId", sessionIds.toArray()));
        }
    }

}
