/*
 * Static helpers cache, search and delete operator records in the embedded Nitrite store, filtered
 * by website id, user id or the conversation an operator has open. Every method goes through
 * getRepository, which reopens the shared handle after a close or drop and yields null when the
 * database cannot be opened; callers then return 0, -1, false or null. Name search matches the
 * normalizedFirstName field, and clear first loads a website's operators and then removes them by
 * user id.
 */
package im.crisp.app.database.repositories;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import im.crisp.app.database.CrispDatabase;
import im.crisp.app.network.serial.data.CrispAPIOperatorData;
import im.crisp.app.utils.ListUtils;
import im.crisp.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.dizitart.no2.Nitrite;
import org.dizitart.no2.objects.ObjectFilter;
import org.dizitart.no2.objects.ObjectRepository;

import static org.dizitart.no2.objects.filters.ObjectFilters.and;
import static org.dizitart.no2.objects.filters.ObjectFilters.eq;
import static org.dizitart.no2.objects.filters.ObjectFilters.in;
import static org.dizitart.no2.objects.filters.ObjectFilters.not;
import static org.dizitart.no2.objects.filters.ObjectFilters.text;

public final class CrispOperatorRepository {

  /**
   * Cached handle shared by every method; getRepository replaces it whenever it is null, closed or
   * dropped.
   */
  private static ObjectRepository<CrispAPIOperatorData> repository = null;

  /**
   * Reopens the database and fetches a new handle when the cached one is missing, closed or
   * dropped, and stores null when the database cannot be opened.
   */
  @Nullable
  private static ObjectRepository<CrispAPIOperatorData> getRepository() {
    if (CrispOperatorRepository.repository == null
        || CrispOperatorRepository.repository.isClosed()
        || CrispOperatorRepository.repository.isDropped()) {
      final Nitrite db = CrispDatabase.getInstance().open();
      if (db != null) {
        CrispOperatorRepository.repository = db.getRepository(CrispAPIOperatorData.class);
      } else {
        CrispOperatorRepository.repository = null;
      }
    }

    return CrispOperatorRepository.repository;
  }

  public static long size() {
    final ObjectRepository<CrispAPIOperatorData> repository =
        CrispOperatorRepository.getRepository();
    return repository != null
           ? repository.size()
           : 0;
  }

  public static void clearRepository() {
    final ObjectRepository<CrispAPIOperatorData> repository =
        CrispOperatorRepository.getRepository();
    if (repository != null) {
      repository.drop();
    }
  }

  /**
   * Returns -1 without a database, otherwise the count from CrispDatabase.insertAllOrUpdate. No
   * stored copies are read before the write.
   */
  public static int insertAll(@NonNull final List<CrispAPIOperatorData> operators) {
    final ObjectRepository<CrispAPIOperatorData> repository =
        CrispOperatorRepository.getRepository();
    return repository != null ?
           CrispDatabase.insertAllOrUpdate(repository, operators) :
           -1;
  }

  /**
   * Upsert; true only when exactly one record was affected.
   */
  public static boolean insert(@NonNull final CrispAPIOperatorData operator) {
    final ObjectRepository<CrispAPIOperatorData> repository =
        CrispOperatorRepository.getRepository();
    return repository != null && repository.update(operator, true).getAffectedCount() == 1;
  }

  /**
   * The field is spelled websiteID here and in search. Returns null without a database.
   */
  public static List<CrispAPIOperatorData> getAll(@NonNull final String websiteId) {
    final ObjectRepository<CrispAPIOperatorData> repository =
        CrispOperatorRepository.getRepository();
    return repository != null
           ? ListUtils.removeNulls(repository.find(eq("websiteID", websiteId)).toList())
           : null;
  }

  /**
   * A null or empty query returns all operators of the website. Otherwise the normalized query is
   * wrapped in asterisks for a wildcard text match on normalizedFirstName, so the query Ann
   * becomes "*" + StringUtils.normalize("Ann") + "*".
   */
  public static List<CrispAPIOperatorData> search(@NonNull final String websiteId,
                                                  @Nullable final String query) {
    if (query == null || query.isEmpty()) {
      return getAll(websiteId);
    }

    final ObjectFilter websiteIdFilter = eq("websiteID", websiteId);
    final ObjectFilter namesFilter =
        text("normalizedFirstName", "*" + StringUtils.normalize(query) + "*");

    final ObjectRepository<CrispAPIOperatorData> repository =
        CrispOperatorRepository.getRepository();
    return repository != null ?
           ListUtils.removeNulls(repository.find(and(websiteIdFilter, namesFilter)).toList()) :
           null;
  }

  /**
   * First operator with this userId, or null when none exists or there is no database.
   */
  public static CrispAPIOperatorData get(@NonNull final String userId) {
    final ObjectRepository<CrispAPIOperatorData> repository =
        CrispOperatorRepository.getRepository();
    return repository != null
           ? repository.find(eq("userId", userId)).firstOrDefault()
           : null;
  }

  /**
   * Operators whose openedConversation equals sessionId, excluding the operator whose userId is
   * exceptId.
   */
  public static List<CrispAPIOperatorData> getOpened(@NonNull final String sessionId,
                                                     @NonNull final String exceptId) {
    final ObjectRepository<CrispAPIOperatorData> repository =
        CrispOperatorRepository.getRepository();
    return repository != null
           ? ListUtils.removeNulls(repository.find(and(eq("openedConversation", sessionId),
                                                       not(eq("userId", exceptId)))).toList())
           : null;
  }

  /**
   * Collects the user ids of the website's operators and deletes by userId; nothing happens when
   * the website has none or no database is available.
   */
  public static void clear(@NonNull final String websiteId) {
    final ObjectRepository<CrispAPIOperatorData> repository =
        CrispOperatorRepository.getRepository();
    if (repository != null) {
      final List<CrispAPIOperatorData> operators = CrispOperatorRepository.getAll(websiteId);
      if (operators != null && !operators.isEmpty()) {
        final List<String> ids = new ArrayList<>(operators.size());
        for (final CrispAPIOperatorData operator : operators) {
          ids.add(operator.getUserId());
        }
        repository.remove(in("userId", ids.toArray()));
      }
    }
  }
}
