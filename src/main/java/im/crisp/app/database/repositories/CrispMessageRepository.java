/*
 * Static helpers store, look up and delete chat message records in an embedded Nitrite object
 * store, matched by each message's fingerprint and scoped by website and session ids. Every public
 * method first gets the shared handle through getRepository. That method reopens the handle after
 * a close or drop, and a null handle makes callers return 0, null, false or -1. Inserts pass the
 * stored copy and the incoming one to preserveTransientFields before upserting, so the lookup must
 * run before the write. Bulk deletes first query the matching messages, collect their fingerprints
 * and then remove by fingerprint.
 */
package im.crisp.app.database.repositories;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import im.crisp.app.database.CrispDatabase;
import im.crisp.app.network.serial.data.message.CrispAPIMessageData;
import im.crisp.app.utils.ListUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dizitart.no2.FindOptions;
import org.dizitart.no2.Nitrite;
import org.dizitart.no2.SortOrder;
import org.dizitart.no2.objects.ObjectFilter;
import org.dizitart.no2.objects.ObjectRepository;

import static org.dizitart.no2.objects.filters.ObjectFilters.and;
import static org.dizitart.no2.objects.filters.ObjectFilters.eq;
import static org.dizitart.no2.objects.filters.ObjectFilters.gt;
import static org.dizitart.no2.objects.filters.ObjectFilters.in;
import static org.dizitart.no2.objects.filters.ObjectFilters.lt;
import static org.dizitart.no2.objects.filters.ObjectFilters.notIn;

public final class CrispMessageRepository {

  /**
   * Edit window in milliseconds: 10 * 60 * 1000 = 600000. getLastEditableMessage only considers
   * messages whose timestamp is newer than now minus this value.
   */
  private static final int OLDEST_EDITABLE_MESSAGE = 10 * 60 * 1000; // 10 min

  /**
   * Cached handle shared by every method; getRepository replaces it whenever it is null, closed or
   * dropped.
   */
  private static ObjectRepository<CrispAPIMessageData> repository = null;

  /**
   * Returns the cached handle, or reopens the database through CrispDatabase and fetches a new
   * handle when the cached one is missing, closed or dropped, for example after clearRepository.
   * When the database cannot be opened it stores and returns null, so the next call tries again.
   */
  @Nullable
  private static ObjectRepository<CrispAPIMessageData> getRepository() {
    if (CrispMessageRepository.repository == null
        || CrispMessageRepository.repository.isClosed()
        || CrispMessageRepository.repository.isDropped()) {
      final Nitrite db = CrispDatabase.getInstance().open();
      if (db != null) {
        CrispMessageRepository.repository = db.getRepository(CrispAPIMessageData.class);
      } else {
        CrispMessageRepository.repository = null;
      }
    }

    return CrispMessageRepository.repository;
  }

  /**
   * Returns 0 both for an empty store and when the database cannot be opened.
   */
  public static long size() {
    final ObjectRepository<CrispAPIMessageData> repository = CrispMessageRepository.getRepository();
    return repository != null
           ? repository.size()
           : 0;
  }

  /**
   * Drops the whole message collection; the next getRepository call sees isDropped and fetches a
   * fresh handle.
   */
  public static void clearRepository() {
    final ObjectRepository<CrispAPIMessageData> repository = CrispMessageRepository.getRepository();
    if (repository != null) {
      repository.drop();
    }
  }

  /**
   * Rebuilds the indexes on the fields that the queries below filter or sort on; async is passed
   * straight to Nitrite's rebuildIndex.
   */
  public static void rebuildIndices(final boolean async) {
    final ObjectRepository<CrispAPIMessageData> repository = CrispMessageRepository.getRepository();
    if (repository != null) {
      repository.rebuildIndex("fingerprint", async);

      repository.rebuildIndex("sessionId", async);
      repository.rebuildIndex("websiteId", async);
      repository.rebuildIndex("from", async);

      repository.rebuildIndex("timestamp", async);

      repository.rebuildIndex("translated", async);
      repository.rebuildIndex("type", async);
      repository.rebuildIndex("user.userId", async);
    }
  }

  /**
   * firstOrDefault yields null when no message has this fingerprint, and the first match if
   * several share it.
   */
  @Nullable
  public static CrispAPIMessageData getMessage(final long fingerprint) {
    final ObjectRepository<CrispAPIMessageData> repository = CrispMessageRepository.getRepository();
    return repository != null
           ? repository.find(eq("fingerprint", fingerprint)).firstOrDefault()
           : null;
  }

  /**
   * Finds this user's newest text message in the session within the edit window, or newest note or
   * text when withNotes is set; the descending timestamp sort makes the first result the latest.
   * The translated flag is checked only after the query, so if the newest candidate's flag
   * differs, null is returned and older messages are not searched. Example: with translated false,
   * a text sent 4 minutes ago that is translated yields null even when an older untranslated text
   * exists.
   */
  public static CrispAPIMessageData getLastEditableMessage(@NonNull final String websiteId,
                                                           @NonNull final String sessionId,
                                                           @NonNull final String userId,
                                                           final boolean withNotes,
                                                           final boolean translated) {
    final ObjectFilter websiteIdFilter = eq("websiteId", websiteId);
    final ObjectFilter sessionIdFilter = eq("sessionId", sessionId);
    final ObjectFilter fromFilter = eq("user.userId", userId);
    // The cast makes the chosen String array serve as the varargs values array itself, so each
    // type string is matched as its own value.
    final ObjectFilter typeFilter =
        in("type",
           (Object[])
               (withNotes
                ? new String[]{CrispAPIMessageData.Type.NOTE.getValue(),
                               CrispAPIMessageData.Type.TEXT.getValue()}
                : new String[]{CrispAPIMessageData.Type.TEXT.getValue()}));
    // Example: with now at 1,000,000 ms, only timestamps above 1,000,000 - 600,000 = 400,000 pass.
    final ObjectFilter ageFilter =
        gt("timestamp", new Date().getTime() - CrispMessageRepository.OLDEST_EDITABLE_MESSAGE);
    final FindOptions options = FindOptions.sort("timestamp", SortOrder.Descending);
    final ObjectRepository<CrispAPIMessageData> repository = CrispMessageRepository.getRepository();
    final CrispAPIMessageData message = repository != null ?
                                        repository.find(and(websiteIdFilter,
                                                            sessionIdFilter,
                                                            fromFilter,
                                                            typeFilter,
                                                            ageFilter),
                                                        options).firstOrDefault() :
                                        null;
    return message != null && message.getTranslated() == translated ? message : null;
  }

  /**
   * Newest messages of a session, capped at CrispDatabase.LIMIT_MESSAGES.
   */
  public static List<CrispAPIMessageData> getMessages(@NonNull final String websiteId,
                                                      @NonNull final String sessionId) {
    return CrispMessageRepository.getMessages(websiteId, sessionId, null, true);
  }

  /**
   * Same capped list, but when timestamp is non-null only messages strictly older than it are
   * included, so passing the oldest loaded timestamp fetches the next older page.
   */
  public static List<CrispAPIMessageData> getMessages(@NonNull final String websiteId,
                                                      @NonNull final String sessionId,
                                                      @Nullable final Long timestamp) {
    return CrispMessageRepository.getMessages(websiteId, sessionId, timestamp, true);
  }

  /**
   * Returns null without a database; otherwise returns the session's messages newest first, with
   * null entries removed. With limit set the list is cut to its first LIMIT_MESSAGES entries,
   * which are the newest ones. Example: with 120 matches and a limit of 50 the newest 50 are
   * returned, and with fewer matches than the limit the whole list comes back. subList returns a
   * view backed by the filtered list.
   */
  private static List<CrispAPIMessageData> getMessages(@NonNull final String websiteId,
                                                       @NonNull final String sessionId,
                                                       @Nullable final Long timestamp,
                                                       final boolean limit) {
    final ObjectRepository<CrispAPIMessageData> repository = CrispMessageRepository.getRepository();
    if (repository == null) {
      return null;
    }
    final ObjectFilter websiteIdFilter = eq("websiteId", websiteId);
    final ObjectFilter sessionIdFilter = eq("sessionId", sessionId);
    // lt is strict, so a message at exactly this timestamp is excluded; a null timestamp adds no
    // time bound at all.
    final ObjectFilter timestampFilter = timestamp != null ? lt("timestamp", new Date(timestamp)) :
                                         null;
    final List<CrispAPIMessageData> messages =
        ListUtils.removeNulls(
            repository.find(timestampFilter != null ?
                            and(websiteIdFilter,
                                sessionIdFilter,
                                timestampFilter) :
                            and(websiteIdFilter,
                                sessionIdFilter),
                            FindOptions.sort("timestamp",
                                             SortOrder.Descending)).toList());
    return limit ? messages.subList(0, Math.min(messages.size(), CrispDatabase.LIMIT_MESSAGES)) :
           messages;
  }

  /**
   * Returns the listed fingerprints that exist in this website and session, unsorted and uncapped;
   * fingerprints with no stored message are simply absent from the result.
   */
  public static List<CrispAPIMessageData> getMessages(@NonNull final String websiteId,
                                                      @NonNull final String sessionId,
                                                      @NonNull final List<Long> fingerprints) {
    final ObjectRepository<CrispAPIMessageData> repository = CrispMessageRepository.getRepository();
    if (repository == null) {
      return null;
    }
    final ObjectFilter websiteIdFilter = eq("websiteId", websiteId);
    final ObjectFilter sessionIdFilter = eq("sessionId", sessionId);
    final ObjectFilter fingerprintFilter = in("fingerprint", fingerprints.toArray());
    return ListUtils.removeNulls(
        repository.find(and(websiteIdFilter,
                            sessionIdFilter,
                            fingerprintFilter)).toList());
  }

  /**
   * Collects every message whose sessionId is not in ids. An empty list is handled without a notIn
   * filter and returns all messages.
   */
  private static List<CrispAPIMessageData> getMessagesExcept(@NonNull final List<String> ids) {
    final ObjectRepository<CrispAPIMessageData> repository = CrispMessageRepository.getRepository();
    if (repository == null) {
      return null;
    }
    if (ids.isEmpty()) {
      return ListUtils.removeNulls(repository.find().toList());
    } else {
      return ListUtils.removeNulls(
          repository.find(notIn("sessionId", ids.toArray())).toList());
    }
  }

  /**
   * Maps each fingerprint found in the store to its message; fingerprints with no stored message
   * get no key. If two stored messages share a fingerprint, the one later in the list wins.
   */
  public static Map<Long, CrispAPIMessageData> getMessages(
      @NonNull final Set<Long> fingerprints) {
    final ObjectRepository<CrispAPIMessageData> repository = CrispMessageRepository.getRepository();
    if (repository == null) {
      return null;
    }
    final List<CrispAPIMessageData> messages =
        ListUtils.removeNulls(
            repository.find(in("fingerprint", fingerprints.toArray())).toList());
    final Map<Long, CrispAPIMessageData> map = new HashMap<>(messages.size());
    for (final CrispAPIMessageData data : messages) {
      map.put(data.getFingerprint(), data);
    }
    return map;
  }

  /**
   * Upserts one message; returns true only when the write reports exactly one affected record, and
   * false without a database.
   */
  public static boolean insert(@NonNull final CrispAPIMessageData message) {
    final CrispAPIMessageData previous =
        CrispMessageRepository.getMessage(message.getFingerprint());
    if (previous != null) {
      // Receives the stored copy and the incoming one before the write.
      CrispAPIMessageData.preserveTransientFields(previous, message);
    }

    final ObjectRepository<CrispAPIMessageData> repository = CrispMessageRepository.getRepository();
    return repository != null && repository.update(message, true).getAffectedCount() == 1;
  }

  /**
   * Plain upsert without the stored-copy lookup and preserveTransientFields step that insert
   * performs.
   */
  public static boolean update(@NonNull final CrispAPIMessageData data) {
    final ObjectRepository<CrispAPIMessageData> repository = CrispMessageRepository.getRepository();
    return repository != null && repository.update(data, true).getAffectedCount() == 1;
  }

  /**
   * Returns 0 for an empty list, -1 without a database, and otherwise whatever
   * CrispDatabase.insertAllOrUpdate reports.
   */
  public static int insertAll(@NonNull final List<CrispAPIMessageData> messages) {
    if (messages.isEmpty()) {
      return 0;
    }

    // Keying by fingerprint collapses duplicates in the input: with two messages of fingerprint 7,
    // only the later one in the list is kept.
    final Map<Long, CrispAPIMessageData> map = new HashMap<>(messages.size());
    for (final CrispAPIMessageData data : messages) {
      map.put(data.getFingerprint(), data);
    }

    // One query fetches every stored copy; a null result, meaning no database, skips the
    // preserveTransientFields step.
    final Map<Long, CrispAPIMessageData> previousValues =
        CrispMessageRepository.getMessages(map.keySet());
    if (previousValues != null) {
      CrispAPIMessageData.preserveTransientFields(previousValues, map);
    }

    final ObjectRepository<CrispAPIMessageData> repository = CrispMessageRepository.getRepository();
    return repository != null ?
           CrispDatabase.insertAllOrUpdate(repository, map.values()) :
           -1;
  }

  /**
   * True only when exactly one record was removed; no match gives false, and so do several
   * matches, which are all still removed.
   */
  public static boolean remove(final long fingerprint) {
    final ObjectRepository<CrispAPIMessageData> repository = CrispMessageRepository.getRepository();
    return repository != null
           && repository.remove(eq("fingerprint", fingerprint)).getAffectedCount() == 1;
  }

  /**
   * Deletes every message of a session: loads them uncapped with limit false, collects their
   * fingerprints and removes by fingerprint. Returns false without a database or when the session
   * has no messages, and true only if the removed count equals the number loaded.
   */
  public static boolean remove(@NonNull final String websiteId,
                               @NonNull final String sessionId) {
    final ObjectRepository<CrispAPIMessageData> repository = CrispMessageRepository.getRepository();
    final List<CrispAPIMessageData> messages =
        CrispMessageRepository.getMessages(websiteId, sessionId, null, false);
    if (repository == null || messages == null) {
      return false;
    }

    final int size = messages.size();
    if (size == 0) {
      return false;
    }

    final List<Long> fps = new ArrayList<>(size);
    for (final CrispAPIMessageData data : messages) {
      fps.add(data.getFingerprint());
    }
    return repository.remove(in("fingerprint", fps.toArray())).getAffectedCount() == size;
  }

  /**
   * Deletes the messages of every session not listed in ids; an empty list deletes all messages.
   * Nothing is returned, so a failed removal goes unreported.
   */
  public static void removeExcept(@NonNull final List<String> ids) {
    final ObjectRepository<CrispAPIMessageData> repository = CrispMessageRepository.getRepository();
    final List<CrispAPIMessageData> messages = CrispMessageRepository.getMessagesExcept(ids);
    if (repository == null || messages == null) {
      return;
    }

    final int size = messages.size();
    if (size == 0) {
      return;
    }

    final List<Long> fps = new ArrayList<>(size);
    for (final CrispAPIMessageData data : messages) {
      fps.add(data.getFingerprint());
    }
    repository.remove(in("fingerprint", fps.toArray()));
  }

  /**
   * Marks the conversations read first and returns false if that fails, so messages are never
   * updated unless that call succeeded. Then it applies readDocument to all messages of the
   * website, narrowed to the listed sessions when ids is non-null. Returns true when the update's
   * affected count equals the number of matching messages found just before.
   */
  @SuppressWarnings("UnusedReturnValue")
  public static boolean markMessagesAsRead(@NonNull final String websiteId,
                                           @Nullable final List<String> ids) {
    if (!CrispConversationRepository.markConversationsAsRead(websiteId, ids)) {
      return false;
    }
    final ObjectRepository<CrispAPIMessageData> repository = CrispMessageRepository.getRepository();
    if (repository == null) {
      return false;
    }
    ObjectFilter filter = eq("websiteId", websiteId);
    // Restrict to the given sessions, if any
    final ObjectFilter sessionIdsFilter = ids != null ? in("sessionId", ids.toArray()) : null;
    if (sessionIdsFilter != null) {
      filter = and(filter, sessionIdsFilter);
    }
    // Fetched with the same filter only so its size can be compared with the update's affected
    // count.
    final List<CrispAPIMessageData> messages =
        ListUtils.removeNulls(
            repository.find(filter).toList());

    return repository.update(filter, CrispAPIMessageData.readDocument())
                     .getAffectedCount() == messages.size();
  }
}
