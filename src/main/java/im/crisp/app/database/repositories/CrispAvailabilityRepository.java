/*
 * Keeps a Nitrite repository of availability status records in a static field and offers a count,
 * a clear, an upsert and a read of one record. Each public method first calls getRepository. That
 * method reopens the database through CrispDatabase whenever the cached repository is null, closed
 * or dropped. When the database cannot be opened, every method falls back to a neutral result: 0,
 * a no-op, false or null.
 */
package im.crisp.app.database.repositories;

import im.crisp.app.database.CrispDatabase;
import im.crisp.app.network.serial.data.CrispAPIAvailabilityStatusData;

import org.dizitart.no2.Nitrite;
import org.dizitart.no2.WriteResult;
import org.dizitart.no2.objects.ObjectRepository;
import org.dizitart.no2.objects.filters.ObjectFilters;

public final class CrispAvailabilityRepository {
    private static ObjectRepository<CrispAPIAvailabilityStatusData> repository = null;

    private static ObjectRepository<CrispAPIAvailabilityStatusData> getRepository() {
        if (repository == null || repository.isClosed() || repository.isDropped()) {
            final Nitrite db = CrispDatabase.getInstance().open();
            repository = db != null ? db.getRepository(CrispAPIAvailabilityStatusData.class) : null;
        }
        return repository;
    }

    public static long size() {
        final ObjectRepository<CrispAPIAvailabilityStatusData> repository = CrispAvailabilityRepository.getRepository();
        if (repository == null) {
            return 0L;
        }

        return repository.size();
    }

    public static void clearRepository() {
        final ObjectRepository<CrispAPIAvailabilityStatusData> repository = CrispAvailabilityRepository.getRepository();
        if (repository == null) {
            return;
        }

        // Dropping marks the repository as dropped, so the next getRepository call fetches a fresh
        // one instead of reusing it.
        repository.drop();
    }

    public static boolean insert(final CrispAPIAvailabilityStatusData status) {
        final ObjectRepository<CrispAPIAvailabilityStatusData> repository = CrispAvailabilityRepository.getRepository();
        if (repository == null) {
            return false;
        }

        // With upsert set to true, the status is inserted when no stored document matches it.
        // Success means exactly one document was affected.
        final WriteResult result = repository.update(status, true);
        return result.getAffectedCount() == 1;
    }

    public static CrispAPIAvailabilityStatusData get() {
        final ObjectRepository<CrispAPIAvailabilityStatusData> repository = CrispAvailabilityRepository.getRepository();
        if (repository == null) {
            return null;
        }

        // firstOrDefault yields null when no stored record has nitriteId 0.
        return repository.find(ObjectFilters.eq("nitriteId", 0)).firstOrDefault();
    }
}
