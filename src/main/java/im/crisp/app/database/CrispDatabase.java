/*
 * Keeps one process-wide Nitrite document store in a file under the app's files directory, and
 * offers helpers around it. getInstance(Context) must run once before the no-argument getInstance
 * returns anything but null, and the constructor opens the store at once. open and close are
 * synchronized and share the nitriteDb field, which is null whenever no usable store is held.
 * clear and removeOutdatedElements work through the static repository classes and then act on the
 * file. The static helpers convert between Mappable objects, Nitrite Documents and Gson
 * JsonObjects, and batch upserts into an ObjectRepository.
 */
package im.crisp.app.database;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import im.crisp.app.database.repositories.CrispAvailabilityRepository;
import im.crisp.app.database.repositories.CrispConversationRepository;
import im.crisp.app.database.repositories.CrispFilterRepository;
import im.crisp.app.database.repositories.CrispHelpdeskArticleRepository;
import im.crisp.app.database.repositories.CrispMessageRepository;
import im.crisp.app.database.repositories.CrispOperatorRepository;
import im.crisp.app.database.repositories.CrispPeopleProfileRepository;
import im.crisp.app.database.repositories.CrispSessionRepository;
import im.crisp.app.database.repositories.CrispShortcutRepository;
import im.crisp.app.database.repositories.CrispUserProfileRepository;
import im.crisp.app.database.repositories.CrispUserScheduleRepository;
import im.crisp.app.database.repositories.CrispVisitorRepository;
import im.crisp.app.database.repositories.CrispWebsiteRepository;
import im.crisp.app.network.serial.data.conversation.CrispAPIConversationData;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dizitart.no2.Document;
import org.dizitart.no2.Nitrite;
import org.dizitart.no2.exceptions.NitriteIOException;
import org.dizitart.no2.mapper.Mappable;
import org.dizitart.no2.mapper.NitriteMapper;
import org.dizitart.no2.objects.ObjectRepository;

public final class CrispDatabase {

    /**
     * Set only by getInstance(Context); once it exists, the Context passed on later calls is
     * ignored.
     */
    private static CrispDatabase db = null;

    private final static String NITRITE_TAG = "NITRITE";
    private final static String DB_NAME = "/crisp.db";

    public static final int LIMIT_DEFAULT = 20;
    public static final int LIMIT_VISITORS = 60;
    public static final int LIMIT_MESSAGES = 40;
    public static final int LIMIT_HELPDESK_ARTICLES = 40;

    private Nitrite nitriteDb;
    private final String nitriteDbPath;

    private CrispDatabase(final Context context) {
        // The path is the app's private files directory plus "/crisp.db" and is final, so open and
        // clear always act on the same file.
        this.nitriteDbPath = context.getFilesDir().getAbsolutePath() + DB_NAME;
        // If this first open fails, nitriteDb stays null; later calls to open() or getMapper() try
        // again.
        this.open();
    }

    public static CrispDatabase getInstance(final Context context) {
        if (CrispDatabase.db == null) {
            CrispDatabase.db = new CrispDatabase(context);
        }
        return CrispDatabase.db;
    }

    public static CrispDatabase getInstance() {
        // Returns null until getInstance(Context) has created the instance.
        return CrispDatabase.db;
    }

    /**
     * Returns the held store if it is still open; otherwise it builds a new one. A null result
     * means the file could be neither opened nor deleted.
     */
    public synchronized Nitrite open() {
        if (nitriteDb != null && !nitriteDb.isClosed()) {
            return nitriteDb;
        }
        try {
            // The builder gets the tokenizer with an empty stop-word set, so full-text indexes
            // keep every word.
            nitriteDb = Nitrite.builder()
                    .textTokenizer(new NoStopWordsTextTokenizer())
                    .filePath(nitriteDbPath)
                    .openOrCreate();
            return nitriteDb;
        } catch (NitriteIOException e) {
            Log.e(NITRITE_TAG, "Failed to recover db, deleting it and creating a new one...");
            nitriteDb = null;
            // On an I/O failure the file is deleted and open() calls itself to create a fresh,
            // empty store, so the stored data is lost. If delete returns false, no retry is made
            // and null is returned.
            return new File(nitriteDbPath).delete() ? open() : null;
        }
    }

    public NitriteMapper getMapper() {
        final Nitrite nitrite = open();
        // Null when open() could not produce a store, so callers must check the result.
        return nitrite != null ? nitrite.getContext().getNitriteMapper() : null;
    }

    /**
     * Returns true when no store is held afterwards, including when none was open. A false result
     * leaves nitriteDb set, because Nitrite still reports the store as open.
     */
    public synchronized boolean close() {
        if (nitriteDb == null || nitriteDb.isClosed()) {
            nitriteDb = null;
            return true;
        }
        nitriteDb.close();
        if (nitriteDb.isClosed()) {
            nitriteDb = null;
            return true;
        }
        return false;
    }

    /**
     * Each repository's clearRepository runs first, then the store is closed and its file deleted.
     * Returns false if closing fails, in which case the delete is not tried, or if an existing
     * file cannot be deleted. A missing file counts as success.
     */
    public boolean clear() {
        CrispAvailabilityRepository.clearRepository();
        CrispConversationRepository.clearRepository();
        CrispFilterRepository.clearRepository();
        CrispHelpdeskArticleRepository.clearRepository();
        CrispMessageRepository.clearRepository();
        CrispOperatorRepository.clearRepository();
        CrispPeopleProfileRepository.clearRepository();
        CrispSessionRepository.clearRepository();
        CrispShortcutRepository.clearRepository();
        CrispUserProfileRepository.clearRepository();
        CrispUserScheduleRepository.clearRepository();
        CrispVisitorRepository.clearRepository();
        CrispWebsiteRepository.clearRepository();

        final File store = new File(nitriteDbPath);
        if (!close() || (store.exists() && !store.delete())) {
            return false;
        }
        // After success, the next open() creates a new empty file at the same path.
        nitriteDb = null;
        return true;
    }

    /**
     * Order matters: conversations are pruned first, so the keep lists built from getAll hold only
     * surviving conversations. The messages and people profiles of any removed conversation are
     * then dropped.
     */
    public void removeOutdatedElements() {
        Log.i(NITRITE_TAG, "Removing outdated elements from DB...");
        CrispConversationRepository.removeOutdatedElements();
        final List<CrispAPIConversationData> conversationList = CrispConversationRepository.getAll();

        final int conversationCount = conversationList.size();
        final List<String> keepConversationIds = new ArrayList<>(conversationCount);
        final List<String> keepProfileIds = new ArrayList<>(conversationCount);
        // Messages are kept by session id and profiles by people id, and a conversation with no
        // people id keeps no profile. Example: three conversations, one without a people id, give
        // three session ids and two people ids.
        for (final CrispAPIConversationData conversation : conversationList) {
            keepConversationIds.add(conversation.getSessionId());
            final String peopleId = conversation.getPeopleId();
            if (peopleId != null) {
                keepProfileIds.add(peopleId);
            }
        }

        CrispMessageRepository.removeExcept(keepConversationIds);
        CrispPeopleProfileRepository.removeExcept(keepProfileIds);

        // Indices are rebuilt after the removals, for each of the three pruned collections.
        CrispConversationRepository.rebuildIndices(true);
        CrispMessageRepository.rebuildIndices(true);
        CrispPeopleProfileRepository.rebuildIndices(true);
        Log.i(NITRITE_TAG, "DB Cleared");
    }

    public void logSize() {
        logSize(false);
    }

    /**
     * With allCollections false, the total covers only conversations, messages and people
     * profiles; true adds the ten other repositories to both the breakdown and the total. Example:
     * 5 conversations, 200 messages and 3 profiles log TOTAL 208 when allCollections is false.
     */
    public void logSize(final boolean allCollections) {
        final long conversations = CrispConversationRepository.size();
        final long messages = CrispMessageRepository.size();
        final long profiles = CrispPeopleProfileRepository.size();
        long all = conversations + messages + profiles;

        String message = "\n\t- Conversations: " + conversations
                + "\n\t- Messages: " + messages
                + "\n\t- People Profiles: " + profiles;

        if (allCollections) {
            final long availabilities = CrispAvailabilityRepository.size();
            final long filters = CrispFilterRepository.size();
            final long articles = CrispHelpdeskArticleRepository.size();
            final long operators = CrispOperatorRepository.size();
            final long sessions = CrispSessionRepository.size();
            final long shortcuts = CrispShortcutRepository.size();
            final long userProfiles = CrispUserProfileRepository.size();
            final long userSchedules = CrispUserScheduleRepository.size();
            final long visitors = CrispVisitorRepository.size();
            final long websites = CrispWebsiteRepository.size();

            message += "\n\t- Availabilities: " + availabilities
                    + "\n\t- Filters: " + filters
                    + "\n\t- Helpdesk Articles: " + articles
                    + "\n\t- Operators: " + operators
                    + "\n\t- Sessions: " + sessions
                    + "\n\t- Shortcuts: " + shortcuts
                    + "\n\t- User Profiles: " + userProfiles
                    + "\n\t- User Schedules: " + userSchedules
                    + "\n\t- Visitors: " + visitors
                    + "\n\t- Websites: " + websites;

            all += availabilities
                    + filters
                    + articles
                    + operators
                    + sessions
                    + shortcuts
                    + userProfiles
                    + userSchedules
                    + visitors
                    + websites;
        }

        Log.i(NITRITE_TAG, "DB size - TOTAL: " + all + message);
    }

    /**
     * Upserts each object one at a time: update with the insert flag true inserts any object that
     * no existing entry matches. Returns the sum of affected counts, so two updated objects and
     * one inserted one give 3 if each affects one entry. An empty collection gives 0.
     */
    public static <T> int insertAllOrUpdate(final ObjectRepository<T> repository,
                                            final Collection<T> objects) {
        int totalWrite = 0;
        for (final T object : objects) {
            totalWrite += repository.update(object, true).getAffectedCount();
        }
        return totalWrite;
    }

    /**
     * Null input gives null output, while an empty list gives an empty list. Each object
     * serializes itself through write with the given mapper, keeping input order.
     */
    public static <T extends Mappable> List<Document> toDocumentsList(
            final NitriteMapper mapper, final List<T> objects) {
        List<Document> documents = null;
        if (objects != null) {
            documents = new ArrayList<>(objects.size());
            for (final T object : objects) {
                documents.add(object.write(mapper));
            }
        }
        return documents;
    }

    /**
     * Each document becomes a new instance made by classType.newInstance, so T needs an accessible
     * no-argument constructor. Otherwise the reflective exception propagates and no list is
     * returned. Null documents give null.
     */
    public static <T extends Mappable> List<T> toElementsList(
            final NitriteMapper mapper, final List<Document> documents, final Class<T> classType)
            throws InstantiationException, IllegalAccessException {
        List<T> objects = null;
        if (documents != null) {
            objects = new ArrayList<>(documents.size());
            for (final Document document : documents) {
                final T object = classType.newInstance();
                object.read(mapper, document);
                objects.add(object);
            }
        }
        return objects;
    }

    /**
     * Keeps the input map's keys and replaces each value with its written Document; a null map
     * gives null.
     */
    public static <T extends Mappable> HashMap<String, Document> toDocumentsMap(
            final NitriteMapper mapper, final Map<String, T> objects) {
        HashMap<String, Document> documents = null;
        if (objects != null) {
            documents = new HashMap<>(objects.size());
            for (final Map.Entry<String, T> entry : objects.entrySet()) {
                documents.put(entry.getKey(), entry.getValue().write(mapper));
            }
        }
        return documents;
    }

    public static <T extends Mappable> HashMap<String, T> toElementsMap(
            final NitriteMapper mapper,
            final Map<String, Document> documents, final Class<T> classType)
            throws InstantiationException, IllegalAccessException {
        HashMap<String, T> objects = null;
        if (documents != null) {
            objects = new HashMap<>(documents.size());
            for (final Map.Entry<String, Document> entry : documents.entrySet()) {
                final T object = classType.newInstance();
                object.read(mapper, entry.getValue());
                objects.put(entry.getKey(), object);
            }
        }
        return objects;
    }

    /**
     * Copies only top-level primitive values: booleans, numbers and strings. Nested objects,
     * arrays and JSON nulls are skipped. Example: {"a":1,"b":{"c":2},"d":true} becomes a Document
     * holding only a=1 and d=true. Null input gives null.
     */
    public static Document toDocument(final JsonObject json) {
        Document document = null;
        if (json != null) {
            document = new Document();
            for (final Map.Entry<String, JsonElement> entry : json.entrySet()) {
                final JsonElement element = entry.getValue();
                if (element.isJsonPrimitive()) {
                    final JsonPrimitive primitive = element.getAsJsonPrimitive();
                    if (primitive.isBoolean()) {
                        document.put(entry.getKey(), primitive.getAsBoolean());
                    } else if (primitive.isNumber()) {
                        document.put(entry.getKey(), primitive.getAsNumber());
                    } else if (primitive.isString()) {
                        document.put(entry.getKey(), primitive.getAsString());
                    }
                }
            }
        }
        return document;
    }

    public static JsonObject toJson(final Document document) {
        JsonObject object = null;
        if (document != null) {
            object = new JsonObject();
            for (final Map.Entry<String, Object> entry : document.entrySet()) {
                final String key = entry.getKey();
                final Object value = entry.getValue();
                final Class<?> type = value.getClass();
                if (value instanceof Boolean) {
                    object.addProperty(key, (Boolean) value);
                } else if (boolean.class.isAssignableFrom(type)) {
                    object.addProperty(key, (boolean) value);
                } else if (value instanceof Number) {
                    object.addProperty(key, (Number) value);
                } else if (int.class.isAssignableFrom(type)) {
                    object.addProperty(key, (int) value);
                } else if (long.class.isAssignableFrom(type)) {
                    object.addProperty(key, (long) value);
                } else if (short.class.isAssignableFrom(type)) {
                    object.addProperty(key, (short) value);
                } else if (float.class.isAssignableFrom(type)) {
                    object.addProperty(key, (float) value);
                } else if (double.class.isAssignableFrom(type)) {
                    object.addProperty(key, (double) value);
                } else if (byte.class.isAssignableFrom(type)) {
                    object.addProperty(key, (byte) value);
                } else if (value instanceof String) {
                    object.addProperty(key, (String) value);
                }
            }
        }
        return object;
    }

}
