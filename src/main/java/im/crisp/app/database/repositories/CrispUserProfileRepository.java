/*
 * Keeps the user profile in the shared Nitrite database behind a cached static repository handle,
 * reopened whenever it is missing, closed or dropped. Writes are upserts and reads return a single
 * record, with null, false or a zero size returned when no database is available.
 */
package im.crisp.app.database.repositories;

import androidx.annotation.Nullable;

import im.crisp.app.database.CrispDatabase;
import im.crisp.app.network.serial.data.CrispAPIUserProfileData;

import org.dizitart.no2.Nitrite;
import org.dizitart.no2.WriteResult;
import org.dizitart.no2.objects.ObjectRepository;
import org.dizitart.no2.objects.filters.ObjectFilters;

public final class CrispUserProfileRepository {

    private static ObjectRepository<CrispAPIUserProfileData> repository;

    @Nullable
    private static ObjectRepository<CrispAPIUserProfileData> getRepository() {
        // Replacing a closed or dropped handle lets reads and writes work again after
        // clearRepository.
        if (repository == null || repository.isClosed() || repository.isDropped()) {
            Nitrite instance = CrispDatabase.getInstance().open();
            repository = instance != null ? instance.getRepository(CrispAPIUserProfileData.class) : null;
        }

        return repository;
    }

    public static long size() {
        ObjectRepository<CrispAPIUserProfileData> repositoryInstance = getRepository();

        return repositoryInstance != null ? repositoryInstance.size() : 0L;
    }

    public static void clearRepository() {
        ObjectRepository<CrispAPIUserProfileData> repositoryInstance = getRepository();

        if (repositoryInstance != null) {
            repositoryInstance.drop();
        }
    }

    public static boolean insert(CrispAPIUserProfileData userProfile) {
        ObjectRepository<CrispAPIUserProfileData> repositoryInstance = getRepository();

        if (repositoryInstance != null) {
            // Upsert: inserts the profile when no matching record exists and updates it otherwise;
            // true only if exactly one record changed.
            WriteResult result = repositoryInstance.update(userProfile, true);
            return result.getAffectedCount() == 1;
        }

        return false;
    }

    @Nullable
    public static CrispAPIUserProfileData get() {
        ObjectRepository<CrispAPIUserProfileData> repositoryInstance = getRepository();

        // Returns the first record whose nitriteId equals 0, or null when none matches or no
        // database is open.
        return repositoryInstance != null ? repositoryInstance.find(
                        ObjectFilters.eq("nitriteId", 0)
                )
                .firstOrDefault() : null;
    }

}
