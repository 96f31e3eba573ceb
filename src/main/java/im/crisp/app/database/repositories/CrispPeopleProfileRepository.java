/*
 * Static helpers upsert, read and prune people profile records in the embedded Nitrite store,
 * matched by peopleId. Every method gets the shared handle through getRepository. That method
 * reopens the handle after a close or drop and returns null when the database cannot be opened.
 * Reads then give null or 0, and writes do nothing or return false.
 */
package im.crisp.app.database.repositories;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import im.crisp.app.database.CrispDatabase;
import im.crisp.app.network.serial.data.people.CrispAPIPeopleProfileData;

import java.util.List;

import org.dizitart.no2.Nitrite;
import org.dizitart.no2.objects.ObjectRepository;

import static org.dizitart.no2.objects.filters.ObjectFilters.eq;
import static org.dizitart.no2.objects.filters.ObjectFilters.notIn;

public final class CrispPeopleProfileRepository {

  /**
   * Cached handle shared by every method; getRepository replaces it whenever it is null, closed or
   * dropped.
   */
  private static ObjectRepository<CrispAPIPeopleProfileData> repository = null;

  /**
   * Reopens the database and fetches a new handle when the cached one is missing, closed or
   * dropped, and stores null when the database cannot be opened.
   */
  @Nullable
  private static ObjectRepository<CrispAPIPeopleProfileData> getRepository() {
    if (CrispPeopleProfileRepository.repository == null
        || CrispPeopleProfileRepository.repository.isClosed()
        || CrispPeopleProfileRepository.repository.isDropped()) {
      final Nitrite db = CrispDatabase.getInstance().open();
      if (db != null) {
        CrispPeopleProfileRepository.repository = db.getRepository(CrispAPIPeopleProfileData.class);
      } else {
        CrispPeopleProfileRepository.repository = null;
      }
    }

    return CrispPeopleProfileRepository.repository;
  }

  public static long size() {
    final ObjectRepository<CrispAPIPeopleProfileData> repository =
        CrispPeopleProfileRepository.getRepository();
    return repository != null
           ? repository.size()
           : 0;
  }

  public static void clearRepository() {
    final ObjectRepository<CrispAPIPeopleProfileData> repository =
        CrispPeopleProfileRepository.getRepository();
    if (repository != null) {
      repository.drop();
    }
  }

  /**
   * Only peopleId is indexed, the field that get and removeExcept filter on.
   */
  public static void rebuildIndices(final boolean async) {
    final ObjectRepository<CrispAPIPeopleProfileData> repository =
        CrispPeopleProfileRepository.getRepository();
    if (repository != null) {
      repository.rebuildIndex("peopleId", async);
    }
  }

  /**
   * Upsert; true only when exactly one record was affected.
   */
  public static boolean insert(@NonNull final CrispAPIPeopleProfileData data) {
    final ObjectRepository<CrispAPIPeopleProfileData> repository =
        CrispPeopleProfileRepository.getRepository();
    return repository != null && repository.update(data, true).getAffectedCount() == 1;
  }

  /**
   * First profile with this peopleId, or null when none exists or there is no database.
   */
  @Nullable
  public static CrispAPIPeopleProfileData get(@NonNull final String peopleId) {
    final ObjectRepository<CrispAPIPeopleProfileData> repository =
        CrispPeopleProfileRepository.getRepository();
    return repository != null
           ? repository.find(eq("peopleId", peopleId)).firstOrDefault()
           : null;
  }

  /**
   * Keeps only the profiles whose peopleId is in ids; an empty list deletes every profile.
   */
  public static void removeExcept(@NonNull final List<String> ids) {
    final ObjectRepository<CrispAPIPeopleProfileData> repository =
        CrispPeopleProfileRepository.getRepository();
    if (repository != null) {
      // A null filter removes every profile
      repository.remove(ids.isEmpty() ? null : notIn("peopleId", ids.toArray()));
    }
  }
}
