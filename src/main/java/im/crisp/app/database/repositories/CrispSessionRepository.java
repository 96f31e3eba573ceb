/*
 * Static helpers persist the signed-in login record in the embedded Nitrite store and keep the
 * authorization header in CrispPreferences in step with it. insert writes the record and then the
 * header derived from it, clearRepository drops the record and clears the header, and get reads
 * the record back.
 */
package im.crisp.app.database.repositories;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import im.crisp.app.database.CrispDatabase;
import im.crisp.app.database.CrispPreferences;
import im.crisp.app.network.serial.data.CrispAPILoginData;

import org.dizitart.no2.Nitrite;
import org.dizitart.no2.objects.ObjectRepository;

import static org.dizitart.no2.objects.filters.ObjectFilters.eq;

public final class CrispSessionRepository {

  /**
   * Cached handle; getRepository replaces it whenever it is null, closed or dropped.
   */
  @Nullable
  private static ObjectRepository<CrispAPILoginData> repository = null;

  @Nullable
  private static ObjectRepository<CrispAPILoginData> getRepository() {
    if (CrispSessionRepository.repository == null
        || CrispSessionRepository.repository.isClosed()
        || CrispSessionRepository.repository.isDropped()) {
      final Nitrite db = CrispDatabase.getInstance().open();
      if (db != null) {
        CrispSessionRepository.repository = db.getRepository(CrispAPILoginData.class);
      } else {
        CrispSessionRepository.repository = null;
      }
    }

    return CrispSessionRepository.repository;
  }

  public static long size() {
    final ObjectRepository<CrispAPILoginData> repository = CrispSessionRepository.getRepository();
    return repository != null
           ? repository.size()
           : 0;
  }

  /**
   * The header is cleared even when no database is available, so the stored authorization is
   * removed either way.
   */
  public static void clearRepository() {
    final ObjectRepository<CrispAPILoginData> repository = CrispSessionRepository.getRepository();
    if (repository != null) {
      repository.drop();
    }
    CrispPreferences.getInstance().setAuthorizationHeader(null);
  }

  /**
   * The header is computed before the write. Returns false without a database, when the upsert
   * does not affect exactly one record, or when saving the header fails. Because the checks
   * short-circuit, the header is saved only after a successful upsert.
   */
  public static boolean insert(@NonNull final CrispAPILoginData data) {
    final String authorization = data.generateAuthorizationHeader();

    final ObjectRepository<CrispAPILoginData> repository = CrispSessionRepository.getRepository();
    if (repository == null
        || repository.update(data, true).getAffectedCount() != 1
        || !CrispPreferences.getInstance().setAuthorizationHeader(authorization)) {
      return false;
    }

    return true;
  }

  /**
   * Reads the record whose nitriteId is 0; null when none exists or there is no database.
   */
  @Nullable
  public static CrispAPILoginData get() {
    final ObjectRepository<CrispAPILoginData> repository = CrispSessionRepository.getRepository();
    return repository != null
           ? repository.find(eq("nitriteId", 0)).firstOrDefault()
           : null;
  }
}
