/*
 * Persists chat state for one website at a time in a DiskLruCache under the app cache directory
 * and mirrors it in memory fields. Website-scoped entries (settings, token, session) use the key
 * name, an underscore and the lowercased website ID; message lists use the session ID instead, and
 * each message is stored alone under its fingerprint. The singleton is built through
 * getInstance(Context), whose constructor either migrates entries stored under unsuffixed keys or
 * reloads everything for the stored website. Most mutators write to disk first and touch memory
 * only once the write succeeds. mMessageFingerprints/mMessages, and likewise the two pending
 * lists, are parallel lists kept at matching indexes.
 */
package im.crisp.client.internal.cache;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonParseException;
import com.jakewharton.disklrucache.DiskLruCache;

import im.crisp.client.internal.data.ChatMessage;
import im.crisp.client.internal.data.Participant;
import im.crisp.client.internal.data.content.FileContent;
import im.crisp.client.internal.network.EventBus;
import im.crisp.client.internal.network.events.inbound.SessionJoinedEvent;
import im.crisp.client.internal.network.events.inbound.SettingsEvent;
import im.crisp.client.internal.network.events.outbound.BucketUrlUploadGenerateEvent;
import im.crisp.client.internal.utils.DateUtils;
import im.crisp.client.internal.utils.EnvironmentUtils;
import im.crisp.client.internal.utils.UnversionnedObjectInputStream;

import java.util.Objects;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.TreeMap;

public final class DataCache {

    /**
     * Appended to the canonical cache directory path, so the store sits in a subfolder of the
     * app's cache dir.
     */
    private static final String DATA_CACHE_INTERNAL_PATH = "/im.crisp.client/cache/data";
    /**
     * Passed to DiskLruCache.open as the app version; the library does not reuse a journal written
     * under a different app version and starts empty.
     */
    private static final int CRISP_DATA_VERSION = 2;

    private static final char SEPARATOR = '_';

    private static final String WEBSITE_KEY = "website";

    private static final String SETTINGS_KEY = "settings";

    private static final String TOKEN_ID_KEY = "token";

    private static final String SESSION_KEY = "session";

    private static final String MESSAGES_KEY = "messages";

    private static final String PENDING_MESSAGES_KEY = "messages_pending";

    private static final String MESSAGE_KEY = "message";

    private static final String ACTIVE_OPERATOR_KEY = "operator";

    private static final String UPLOAD_KEY = "upload";

    /**
     * Upper bound in bytes (10 × 1024 × 1024 = 10,485,760) before DiskLruCache evicts least
     * recently used entries, so any read here may find its entry gone.
     */
    private static final int DATA_CACHE_SIZE = 10 * 1024 * 1024;

    private static DataCache sCache;

    /**
     * Opened with one value per entry, which is why every read and write uses value index 0.
     */
    private DiskLruCache mCache;
    private String mWebsite;
    /**
     * Lowercased form of mWebsite; it, not mWebsite, is the suffix of every website-scoped key, so
     * IDs that differ only in case share entries.
     */
    private String mWebsiteKey;
    private SettingsEvent mSettings;
    private String mTokenID;
    private SessionJoinedEvent mSession;
    /**
     * Fingerprints of the session's messages in timestamp order; index i here matches index i in
     * mMessages.
     */
    private ArrayList<Long> mMessageFingerprints;
    private ArrayList<ChatMessage> mMessages;
    /**
     * Fingerprints of messages not yet confirmed delivered, in the order they were added, parallel
     * to mPendingMessages.
     */
    private ArrayList<Long> mPendingMessageFingerprints;
    private ArrayList<ChatMessage> mPendingMessages;
    /**
     * ID of the single outstanding upload; the event itself lives only on disk under upload_<id>,
     * and null means none.
     */
    private String mPendingUpload = null;

    private DataCache(@NonNull Context context) {
        File cache = context.getCacheDir();
        try {
            String dataCachePath =
                    cache.getCanonicalPath() + DATA_CACHE_INTERNAL_PATH;
            File dataCache = new File(dataCachePath);
            mCache = DiskLruCache.open(dataCache, CRISP_DATA_VERSION, 1, DATA_CACHE_SIZE);
            // No stored website means either a fresh cache or the older layout whose settings key
            // had no website suffix.
            if (getWebsite() == null) {
                SettingsEvent settings = getSettingsV1();
                if (settings != null) {
                    // migrate goes through setWebsite, which already calls reload, so returning
                    // here skips a second full reload.
                    migrate(settings);
                    return;
                }
            }
            reload();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @NonNull
    public static DataCache getInstance(@NonNull Context context) {
        if (sCache == null) {
            sCache = new DataCache(context);
        }
        return sCache;
    }

    @Nullable
    public static DataCache getInstance() {
        return sCache;
    }

    /**
     * Reloads settings, token and session for the current website key, then that session's message
     * data.
     */
    private void reload() {
        getSettings(true);
        getTokenID(true);
        // Message and pending-list keys are built from the session ID, so they are only read when
        // a session exists.
        if (getSession(true) != null) {
            // This chained load also rebuilds mMessages, the pending fingerprints and the pending
            // messages from disk.
            getMessageFingerprints(true);
        } else {
            // Empty lists rather than null keep hasMessage, addMessage and the other list users
            // working when there is no session.
            mMessageFingerprints = new ArrayList<>(0);
            mMessages = new ArrayList<>(0);
            mPendingMessageFingerprints = new ArrayList<>(0);
            mPendingMessages = new ArrayList<>(0);
        }
        // Drops the upload entry still referenced by mPendingUpload; with nothing referenced it
        // returns straight away.
        clearPendingUpload();
    }

    private void migrate(@NonNull SettingsEvent settings) {
        // The website ID is taken from the old settings, and the settings are then written again
        // under the new suffixed key.
        boolean success = setWebsite(settings.getWebsiteID());
        if (success && setSettings(settings)) {
            // The session is copied only after the settings copy succeeds; old unsuffixed entries
            // are left in place.
            SessionJoinedEvent session = getSessionV1();
            if (session != null) {
                setSession(session);
            }
        }
    }

    public synchronized boolean setWebsite(@NonNull String websiteID) {
        // Same ID returns false with no reload, so true means the website actually changed and its
        // data was reloaded.
        if (websiteID.equals(mWebsite)) return false;
        boolean success = saveWebsite(websiteID);
        if (!success) return false;
        mWebsite = websiteID;
        // Example: "AbC1" becomes "abc1", so settings are then read from "settings_abc1".
        mWebsiteKey = websiteID.toLowerCase(Locale.ROOT);
        // Reload must follow the key change so every cached field belongs to the new website.
        reload();
        return true;
    }

    @Nullable
    public synchronized String getWebsite() {
        // Only the first call, or a call after a failed or empty read, touches the disk.
        if (mWebsite == null) {
            try {
                DiskLruCache.Snapshot snapshot = mCache.get(WEBSITE_KEY);
                if (snapshot == null) {
                    // Nothing stored: both fields are cleared and null is returned, so the next
                    // call checks disk again.
                    return mWebsite = mWebsiteKey = null;
                }
                ObjectInputStream stream = new ObjectInputStream(snapshot.getInputStream(0));
                mWebsiteKey = (mWebsite = (String) stream.readObject()).toLowerCase(Locale.ROOT);
            } catch (IOException | ClassNotFoundException e) {
                e.printStackTrace();
                mWebsiteKey = mWebsite = null;
            }
        }
        return mWebsite;
    }

    private boolean saveWebsite(@NonNull String websiteID) {
        boolean success = false;
        try {
            // DiskLruCache hands out null instead of an editor while another edit of the same key
            // is open, reported here as failure.
            DiskLruCache.Editor editor = mCache.edit(WEBSITE_KEY);
            if (editor == null) return false;
            ObjectOutputStream out = new ObjectOutputStream(editor.newOutputStream(0));
            out.writeObject(websiteID);
            // The object stream is closed before commit so all buffered bytes reach the entry
            // file.
            out.close();
            editor.commit();
            success = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return success;
    }

    public synchronized boolean setSettings(@NonNull SettingsEvent settings) {
        boolean success = false;
        try {
            // One settings entry per website, for example settings_abc1.
            DiskLruCache.Editor editor = mCache.edit(SETTINGS_KEY + SEPARATOR + mWebsiteKey);
            if (editor == null) return false;
            ObjectOutputStream out = new ObjectOutputStream(editor.newOutputStream(0));
            out.writeObject(settings);
            out.close();
            editor.commit();
            mSettings = settings;
            success = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return success;
    }

    @Nullable
    public synchronized SettingsEvent getSettingsV1() {
        SettingsEvent settings = null;
        try {
            DiskLruCache.Snapshot snapshot = mCache.get(SETTINGS_KEY);
            if (snapshot == null) return null;
            final ObjectInputStream in = new UnversionnedObjectInputStream(snapshot.getInputStream(0));
            settings = (SettingsEvent) in.readObject();
        } catch (IOException | ClassNotFoundException | JsonParseException e) {
            e.printStackTrace();
            return null;
        }
        return settings;
    }

    @Nullable
    public synchronized SettingsEvent getSettings() {
        return getSettings(false);
    }

    @Nullable
    public synchronized SettingsEvent getSettings(boolean reload) {
        // Without reload the memory copy is returned; a null copy always triggers a disk read.
        if (mSettings == null || reload) {
            try {
                DiskLruCache.Snapshot snapshot = mCache.get(SETTINGS_KEY + SEPARATOR + mWebsiteKey);
                // A missing entry also clears the memory copy, so a reload never leaves the
                // previous website's settings behind.
                if (snapshot == null) return mSettings = null;
                final ObjectInputStream in = new UnversionnedObjectInputStream(snapshot.getInputStream(0));
                mSettings = (SettingsEvent) in.readObject();
            } catch (IOException | ClassNotFoundException | JsonParseException e) {
                e.printStackTrace();
                return mSettings = null;
            }
        }
        return mSettings;
    }

    public synchronized boolean setTokenID(@Nullable String tokenId) {
        boolean success = false;
        try {
            // Null means delete; DiskLruCache.remove returns false when no entry exists, so
            // clearing an absent token returns false and leaves mTokenID as it was.
            if (tokenId == null) {
                success = mCache.remove(TOKEN_ID_KEY + SEPARATOR + mWebsiteKey);
                if (success) mTokenID = null;
                return success;
            }
            DiskLruCache.Editor editor = mCache.edit(TOKEN_ID_KEY + SEPARATOR + mWebsiteKey);
            if (editor == null) return false;
            ObjectOutputStream out = new ObjectOutputStream(editor.newOutputStream(0));
            out.writeObject(tokenId);
            out.close();
            editor.commit();
            mTokenID = tokenId;
            success = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return success;
    }

    @Nullable
    public synchronized String getTokenID() {
        return getTokenID(false);
    }

    @Nullable
    public synchronized String getTokenID(boolean reload) {
        if (mTokenID == null || reload) {
            try {
                DiskLruCache.Snapshot snapshot = mCache.get(TOKEN_ID_KEY + SEPARATOR + mWebsiteKey);
                if (snapshot == null) return mTokenID = null;
                // Written as a plain String by setTokenID, so it is read back with a standard
                // ObjectInputStream.
                final ObjectInputStream in = new ObjectInputStream(snapshot.getInputStream(0));
                mTokenID = (String) in.readObject();
            } catch (IOException | ClassNotFoundException e) {
                e.printStackTrace();
                return mTokenID = null;
            }
        }
        return mTokenID;
    }

    public synchronized boolean setSession(@NonNull SessionJoinedEvent session) {
        boolean success = false;
        try {
            DiskLruCache.Editor editor = mCache.edit(SESSION_KEY + SEPARATOR + mWebsiteKey);
            if (editor == null) return false;
            ObjectOutputStream out = new ObjectOutputStream(editor.newOutputStream(0));
            out.writeObject(session);
            out.close();
            editor.commit();
            mSession = session;
            success = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return success;
    }

    @Nullable
    public synchronized SessionJoinedEvent getSessionV1() {
        SessionJoinedEvent session = null;
        try {
            DiskLruCache.Snapshot snapshot = mCache.get(SESSION_KEY);
            if (snapshot == null) return null;
            final ObjectInputStream in = new UnversionnedObjectInputStream(snapshot.getInputStream(0));
            session = (SessionJoinedEvent) in.readObject();
        } catch (IOException | ClassNotFoundException | JsonParseException e) {
            e.printStackTrace();
            return null;
        }
        return session;
    }

    @Nullable
    public synchronized SessionJoinedEvent getSession() {
        return getSession(false);
    }

    @Nullable
    public synchronized SessionJoinedEvent getSession(boolean reload) {
        // Same caching rule as getSettings: memory unless null or reload is requested.
        if (mSession == null || reload) {
            try {
                DiskLruCache.Snapshot snapshot = mCache.get(SESSION_KEY + SEPARATOR + mWebsiteKey);
                if (snapshot == null) return mSession = null;
                final ObjectInputStream in = new UnversionnedObjectInputStream(snapshot.getInputStream(0));
                mSession = (SessionJoinedEvent) in.readObject();
            } catch (IOException | ClassNotFoundException | JsonParseException e) {
                e.printStackTrace();
                return mSession = null;
            }
        }
        return mSession;
    }

    public synchronized boolean clearSession() {
        // No session in memory counts as already cleared and touches nothing on disk.
        if (mSession == null) return true;
        boolean success = false;
        try {
            // Messages and the upload go first while mSession is still set, because their list
            // keys are built from its session ID; if either fails the session is kept.
            if (clearMessages() && clearPendingUpload()) {
                success = mCache.remove(SESSION_KEY + SEPARATOR + mWebsiteKey);
                if (success) mSession = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Inserts a new message at its timestamp position, updates message-streak flags, persists
     * everything, then updates the parallel lists; returns false for a known fingerprint or any
     * failed write.
     */
    public synchronized boolean addMessage(@NonNull ChatMessage message) {
        long fingerprint = message.getFingerprint();
        if (hasMessage(fingerprint)) return false;

        // Sorting a copy keeps mMessages unchanged until all disk writes succeed.
        ArrayList<ChatMessage> messages = new ArrayList<>(mMessages);
        messages.add(message);
        Collections.sort(messages, (m1, m2) -> {
            // The long difference is mapped to -1, 0 or 1 instead of cast to int, which could
            // overflow and flip the order for far-apart timestamps.
            long result = m1.getTimestamp().getTime() - m2.getTimestamp().getTime();
            return result > 0 ? 1 : (result < 0 ? -1 : 0);
        });

        // Example: existing timestamps 10, 20, 30 and a new one of 25 sort to 10, 20, 25, 30,
        // giving position 2; Collections.sort is stable, so a tie places the new message after the
        // earlier equal ones.
        int position = messages.indexOf(message);
        Participant messageUser = message.getUser();
        boolean messageFromOperator = message.isFromOperator();

        boolean displayReadMark = false;
        ChatMessage previousMessage = null;

        // The typing indicator does not take part in streaks.
        if (fingerprint != EnvironmentUtils.TYPING_INDICATOR_MESSAGE_FINGERPRINT) {
            String messageUserID = messageUser.getUserID();
            previousMessage = position > 0 ? messages.get(position - 1) : null;
            Participant previousMessageUser = previousMessage != null ?
                previousMessage.getUser() : null;
            String previousMessageUserID = previousMessageUser != null ?
                previousMessageUser.getUserID() : null;
            // A different sender, or no earlier message, starts a new streak; otherwise the
            // earlier message stops being the last of its streak and is saved again.
            if (previousMessage == null || !Objects.equals(messageUserID, previousMessageUserID)) {
                message.setFirstMessageStreak(true);
            } else {
                previousMessage.setLastMessageStreak(false);
                // editMessage returns true once that save succeeds, which is what later triggers
                // the update event for the earlier message.
                displayReadMark = editMessage(previousMessage, false);
            }
        }
        boolean success = saveMessage(message);
        if (!success) return false;
        // The whole fingerprint list is rewritten with the new fingerprint at the same sorted
        // position.
        success = addMessageFingerprint(fingerprint, position);
        if (!success) return false;
        // Operator messages skip the pending list by short-circuit; for others, a fingerprint
        // already pending or a failed write aborts here.
        success = messageFromOperator || addPendingMessage(fingerprint);
        if (!success) return false;
        // Memory lists change only after every disk write above succeeded; the pending copy is
        // appended rather than sorted.
        mMessageFingerprints.add(position, fingerprint);
        if (!messageFromOperator) {
            mPendingMessageFingerprints.add(fingerprint);
            mPendingMessages.add(message);
        }
        mMessages.add(position, message);
        // Posted last so listeners see the earlier message with its updated streak flag.
        if (displayReadMark) EventBus.getInstance().updateMessage(previousMessage);
        return true;
    }

    /**
     * Saves a changed message; with pending set it also makes sure the message is on the pending
     * list, and without it simply delegates to editMessage.
     */
    public synchronized boolean updateMessage(@NonNull ChatMessage message, boolean checkIfExists,
                                              boolean pending) {
        if (!pending) return editMessage(message, checkIfExists);
        long fingerprint = message.getFingerprint();
        if (checkIfExists && !hasMessage(fingerprint)) return false;
        boolean success = saveMessage(message);
        if (!success) return false;
        // A fingerprint not in the main list (possible when checkIfExists is false) is still saved
        // on disk but not placed in mMessages.
        int position = mMessageFingerprints.indexOf(fingerprint);
        if (position > -1) mMessages.set(position, message);
        // True means it was newly registered as pending; false means it was already pending or the
        // list write failed, in which case only an existing pending copy is replaced.
        if (addPendingMessage(fingerprint)) {
            mPendingMessageFingerprints.add(fingerprint);
            mPendingMessages.add(message);
        } else {
            int pendingPosition = mPendingMessageFingerprints.indexOf(fingerprint);
            if (pendingPosition > -1) mPendingMessages.set(pendingPosition, message);
        }
        return true;
    }

    /**
     * Rewrites the message's own entry and replaces the in-memory copy at its fingerprint's index.
     */
    public synchronized boolean editMessage(@NonNull ChatMessage message, boolean checkIfExists) {
        long fingerprint = message.getFingerprint();
        boolean exists = hasMessage(fingerprint);
        if (checkIfExists && !exists) return false;
        boolean success = saveMessage(message);
        if (!success) return false;
        // With checkIfExists false the fingerprint must already be in mMessageFingerprints, since
        // indexOf gives -1 and set(-1) throws.
        int position = mMessageFingerprints.indexOf(fingerprint);
        mMessages.set(position, message);
        return true;
    }

    public synchronized ChatMessage setMessageDelivered(@NonNull ChatMessage message,
                                                        boolean delivered) {
        long fingerprint = message.getFingerprint();
        // The cached instance is changed, not the argument; only the argument's fingerprint is
        // used.
        ChatMessage _message = getMessage(fingerprint);
        if (_message == null) return null;
        _message.setDelivering(false);
        // delivered true clears the failed flag, false sets it; either way the message is no
        // longer delivering.
        _message.setDeliveryFailed(!delivered);
        boolean success = editMessage(_message, false);
        if (!success) return null;
        if (delivered) {
            // A delivered message that was not pending makes this return false, so null is
            // returned even though its flags are already saved.
            success = removePendingMessage(fingerprint);
            if (!success) return null;
            int pendingPositon = mPendingMessageFingerprints.indexOf(fingerprint);
            if (pendingPositon > -1) {
                // The int index overload removes by position, keeping both pending lists aligned.
                mPendingMessageFingerprints.remove(pendingPositon);
                mPendingMessages.remove(pendingPositon);
            }
        }
        return _message;
    }

    /**
     * Marks each listed, known message as read; unknown fingerprints are skipped and a failed save
     * makes the result false without stopping the loop.
     */
    public synchronized boolean setMessagesRead(@NonNull List<Long> fingerprints) {
        boolean success = true;
        for (Long fingerprint : fingerprints) {
            ChatMessage message = getMessageInMemory(fingerprint);
            if (message == null) continue;
            // Only the user's own messages get a read mark shown.
            boolean updateOthers = message.isFromMe();
            message.setRead(true);
            message.setDisplayReadMark(updateOthers);
            if (!editMessage(message, false)) {
                success = false;
                continue;
            }
            if (updateOthers) {
                int position = mMessageFingerprints.indexOf(fingerprint);
                // subList's end is exclusive, so this copy holds only messages before the read
                // one; reversing walks them newest first.
                List<ChatMessage> previousMessagesAndSelf = new ArrayList<>(mMessages.subList(0, position));
                Collections.reverse(previousMessagesAndSelf);
                ArrayList<ChatMessage> messagesToUpdate = new ArrayList<>(0);
                for (ChatMessage previousMessage : previousMessagesAndSelf) {
                    // Every earlier own message still showing a mark loses it, so only the latest
                    // read own message keeps its mark.
                    if (!previousMessage.isFromMe() || !previousMessage.displayReadMark()) continue;
                    previousMessage.setDisplayReadMark(false);
                    messagesToUpdate.add(previousMessage);
                }
                for (ChatMessage messageToUpdate : messagesToUpdate) {
                    // Flags are changed while collecting, but each is saved and announced
                    // separately, and only on a successful save.
                    if (editMessage(messageToUpdate, false)) EventBus.getInstance().updateMessage(messageToUpdate);
                }
            }
        }
        return success;
    }

    public synchronized boolean hasMessage(long fingerprint) {
        // Linear search over the boxed fingerprints.
        return mMessageFingerprints.contains(fingerprint);
    }

    @Nullable
    public synchronized ChatMessage getMessage(long fingerprint) {
        // Served from memory only; it does not read an entry the lists do not know.
        return getMessageInMemory(fingerprint);
    }

    @NonNull
    public synchronized ArrayList<ChatMessage> getMessages() {
        return getMessages(false);
    }

    @NonNull
    public synchronized ArrayList<ChatMessage> getMessages(boolean reload) {
        if (mMessages == null || reload) {
            mMessages = new ArrayList<>(mMessageFingerprints.size());
            ListIterator<Long> it = mMessageFingerprints.listIterator();
            while (it.hasNext()) {
                // Rebuilds the list in fingerprint order from each message's own entry.
                ChatMessage message = getMessageOnDisk(it.next());
                if (message != null) {
                    mMessages.add(message);
                } else {
                    // A fingerprint whose entry is missing or unreadable is dropped from the
                    // memory list only, so both lists keep matching indexes; the list on disk is
                    // not rewritten.
                    it.remove();
                }
            }
        }
        return mMessages;
    }

    @NonNull
    public synchronized List<ChatMessage> getMessages(@NonNull List<Long> fingerprints) {
        ArrayList<ChatMessage> messages = new ArrayList<>(fingerprints.size());
        for (Long fingerprint : fingerprints) {
            ChatMessage message = getMessageInMemory(fingerprint);
            if (message != null) messages.add(message);
        }
        return messages;
    }

    @NonNull
    public ArrayList<FileContent> getImages() {
        // Copied so the loop does not iterate the live internal list.
        List<ChatMessage> messages = new ArrayList<>(getMessages());
        ArrayList<FileContent> files = new ArrayList<>(messages.size());
        for (ChatMessage message : messages) {
            if (!message.isImage()) continue;
            // Messages that report isImage are assumed to carry FileContent; the cast relies on
            // that.
            files.add((FileContent) message.getContent());
        }
        return files;
    }

    @NonNull
    public synchronized ArrayList<ChatMessage> getPendingMessages() {
        return getPendingMessages(false);
    }

    @NonNull
    public synchronized ArrayList<ChatMessage> getPendingMessages(boolean reload) {
        if (mPendingMessages == null || reload) {
            // Same pruning as getMessages(boolean), applied to the pending lists.
            mPendingMessages = new ArrayList<>(mPendingMessageFingerprints.size());
            ListIterator<Long> it = mPendingMessageFingerprints.listIterator();
            while (it.hasNext()) {
                ChatMessage pendingMessage = getMessageOnDisk(it.next());
                if (pendingMessage != null) {
                    mPendingMessages.add(pendingMessage);
                } else {
                    it.remove();
                }
            }
        }
        return mPendingMessages;
    }

    @NonNull
    public TreeMap<Date, ArrayList<ChatMessage>> getMessagesByDate() {
        TreeMap<Date, ArrayList<ChatMessage>> messagesByDate = new TreeMap<>();
        Date previousTimestamp = null;
        ArrayList<ChatMessage> messagesInDate = null;
        for (ChatMessage message : new ArrayList<>(this.getMessages())) {
            Date timestamp = message.getTimestamp();
            if (previousTimestamp == null) {
                messagesInDate = new ArrayList<>(Collections.singletonList(message));
            } else if (DateUtils.dayEquals(previousTimestamp, timestamp)) {
                messagesInDate.add(message);
                // continue leaves previousTimestamp at the run's first message, so every message
                // is compared with that message, which also becomes the map key.
                continue;
            } else {
                // A run is only stored when the next one starts. Example: 09:00 and 10:00 on one
                // day then 08:00 the next day store the first run under 09:00 and start a new run
                // at 08:00.
                messagesByDate.put(previousTimestamp, messagesInDate);
                messagesInDate = new ArrayList<>(Collections.singletonList(message));
            }
            previousTimestamp = timestamp;
        }
        // Stores the final run, which the loop never reaches; an empty message list yields an
        // empty map.
        if (previousTimestamp != null && !messagesByDate.containsKey(previousTimestamp)) {
            messagesByDate.put(previousTimestamp, messagesInDate);
        }
        return messagesByDate;
    }

    public synchronized boolean deleteMessage(long fingerprint) {
        if (!this.hasMessage(fingerprint)) return false;
        // The fingerprint list on disk is rewritten first; the message entry is then removed and
        // the result of that removal is ignored.
        boolean success = removeMessageFingerprint(fingerprint);
        if (!success) return false;
        removeMessage(fingerprint);
        int position = mMessageFingerprints.indexOf(fingerprint);
        if (position > -1) {
            mMessageFingerprints.remove(position);
            mMessages.remove(position);
        }
        return true;
    }

    public synchronized boolean hasUserSentMessages() {
        for (ChatMessage message : new ArrayList<>(mMessages)) {
            if (message.isFromMe()) return true;
        }
        return false;
    }

    @Nullable
    public synchronized ChatMessage getFirstRequiredMessage() {
        ArrayList<ChatMessage> messages = new ArrayList<>(mMessages);
        for (ChatMessage message : messages) {
            // Returns the earliest message whose content is required, passing over the identity
            // message.
            if (message.getFingerprint() != EnvironmentUtils.IDENTITY_MESSAGE_FINGERPRINT && message.getContent().isRequired())
                return message;
        }
        return null;
    }

    private boolean addMessageFingerprint(long fingerprint, int position) {
        // Works on a copy so the memory list changes only after the caller confirms the save.
        ArrayList<Long> fingerprints = new ArrayList<>(mMessageFingerprints);
        fingerprints.add(position, fingerprint);
        return saveMessageFingerprints(fingerprints);
    }

    private boolean removeMessageFingerprint(long fingerprint) {
        ArrayList<Long> fingerprints = new ArrayList<>(mMessageFingerprints);
        // A long argument cannot narrow to the int index overload, so it is boxed and removed by
        // value.
        if (!fingerprints.remove(fingerprint)) return false;
        return saveMessageFingerprints(fingerprints);
    }

    private boolean saveMessageFingerprints(@NonNull ArrayList<Long> fingerprints) {
        boolean success = false;
        try {
            // Needs a current session, since the key is messages_<sessionID>.
            DiskLruCache.Editor editor = mCache.edit(MESSAGES_KEY + SEPARATOR + mSession.getSessionID());
            if (editor == null) return false;
            ObjectOutputStream out = new ObjectOutputStream(editor.newOutputStream(0));
            out.writeObject(fingerprints);
            out.close();
            editor.commit();
            success = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return success;
    }

    @NonNull
    private ArrayList<Long> getMessageFingerprints() {
        return getMessageFingerprints(false);
    }

    @NonNull
    @SuppressWarnings("unchecked")
    private ArrayList<Long> getMessageFingerprints(boolean reload) {
        if (mMessageFingerprints == null || reload) {
            try {
                DiskLruCache.Snapshot snapshot = mCache.get(MESSAGES_KEY + SEPARATOR + mSession.getSessionID());
                if (snapshot == null) {
                    mMessageFingerprints = new ArrayList<>(0);
                } else {
                    ObjectInputStream in = new ObjectInputStream(snapshot.getInputStream(0));
                    // Copied into a new ArrayList so the field is always a mutable ArrayList
                    // whatever list type was deserialized.
                    mMessageFingerprints = new ArrayList<>(
                        (List<Long>) in.readObject()
                    );
                }
            } catch (IOException | ClassNotFoundException e) {
                e.printStackTrace();
                mMessageFingerprints = new ArrayList<>(0);
            }
            // The reload flag is passed on, so a forced reload also rebuilds the messages and the
            // pending data.
            getMessages(reload);
            getPendingMessageFingerprints(reload);
        }
        return mMessageFingerprints;
    }

    private boolean clearMessageFingerprints() {
        // An empty list counts as cleared without touching disk.
        if (mMessageFingerprints.isEmpty()) return true;
        try {
            boolean removed = mCache.remove(MESSAGES_KEY + SEPARATOR + mSession.getSessionID());
            if (removed) {
                // The assignment always yields an empty list, so this returns true once the disk
                // entry is gone.
                return (mMessageFingerprints = new ArrayList<>(0)).isEmpty();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public synchronized boolean isPendingMessage(long fingerprint) {
        return mPendingMessageFingerprints.contains(fingerprint);
    }

    private boolean addPendingMessage(long fingerprint) {
        ArrayList<Long> fingerprints = new ArrayList<>(mPendingMessageFingerprints);
        // Already pending returns false without writing; addMessage and updateMessage both read
        // this false.
        if (fingerprints.contains(fingerprint)) return false;
        fingerprints.add(fingerprint);
        return savePendingMessages(fingerprints);
    }

    private boolean removePendingMessage(long fingerprint) {
        ArrayList<Long> fingerprints = new ArrayList<>(mPendingMessageFingerprints);
        if (!fingerprints.remove(fingerprint)) return false;
        return savePendingMessages(fingerprints);
    }

    private boolean savePendingMessages(@NonNull ArrayList<Long> fingerprints) {
        boolean success = false;
        try {
            DiskLruCache.Editor editor =
                mCache.edit(PENDING_MESSAGES_KEY + SEPARATOR + mSession.getSessionID());
            if (editor == null) return false;
            ObjectOutputStream out = new ObjectOutputStream(editor.newOutputStream(0));
            out.writeObject(fingerprints);
            out.close();
            editor.commit();
            success = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return success;
    }

    private ArrayList<Long> getPendingMessageFingerprints() {
        return getPendingMessageFingerprints(false);
    }

    @NonNull
    @SuppressWarnings("unchecked")
    private ArrayList<Long> getPendingMessageFingerprints(boolean reload) {
        if (mPendingMessageFingerprints == null || reload) {
            try {
                DiskLruCache.Snapshot snapshot =
                    mCache.get(PENDING_MESSAGES_KEY + SEPARATOR + mSession.getSessionID());
                if (snapshot == null) {
                    mPendingMessageFingerprints = new ArrayList<>(0);
                } else {
                    ObjectInputStream in = new ObjectInputStream(snapshot.getInputStream(0));
                    mPendingMessageFingerprints = new ArrayList<>(
                        (List<Long>) in.readObject()
                    );
                }
            } catch (IOException | ClassNotFoundException e) {
                e.printStackTrace();
                mPendingMessageFingerprints = new ArrayList<>(0);
            }
            // Rebuilds mPendingMessages from the freshly loaded fingerprints when reload is
            // requested or the list is null.
            getPendingMessages(reload);
        }
        return mPendingMessageFingerprints;
    }

    private boolean clearPendingMessageFingerprints() {
        if (mPendingMessageFingerprints.isEmpty()) return true;
        try {
            boolean removed =
                mCache.remove(PENDING_MESSAGES_KEY + SEPARATOR + mSession.getSessionID());
            if (removed) {
                return (mPendingMessageFingerprints = new ArrayList<>(0)).isEmpty();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean saveMessage(@NonNull ChatMessage message) {
        boolean success = false;
        try {
            // Message entries are keyed by fingerprint alone, with no website or session part.
            DiskLruCache.Editor editor = mCache.edit(MESSAGE_KEY + SEPARATOR + message.getFingerprint());
            if (editor == null) return false;
            ObjectOutputStream out = new ObjectOutputStream(editor.newOutputStream(0));
            out.writeObject(message);
            out.close();
            editor.commit();
            success = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return success;
    }

    private boolean removeMessage(long fingerprint) {
        try {
            return mCache.remove(MESSAGE_KEY + SEPARATOR + fingerprint);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Nullable
    private ChatMessage getMessageInMemory(long fingerprint) {
        // Relies on the parallel lists: the fingerprint's index is also the message's index.
        if (!hasMessage(fingerprint)) return null;
        int position = mMessageFingerprints.indexOf(fingerprint);
        return mMessages.get(position);
    }

    @Nullable
    private ChatMessage getMessageOnDisk(long fingerprint) {
        ChatMessage message = null;
        try {
            DiskLruCache.Snapshot snapshot = mCache.get(MESSAGE_KEY + SEPARATOR + fingerprint);
            if (snapshot == null) return null;
            final ObjectInputStream in = new UnversionnedObjectInputStream(snapshot.getInputStream(0));
            message = (ChatMessage) in.readObject();
        } catch (IOException | ClassNotFoundException | JsonParseException e) {
            // A read failure leaves message null, so callers treat it like a missing entry.
            e.printStackTrace();
        }
        return message;
    }

    private boolean clearMessages() {
        // Both memory lists empty counts as nothing to clear.
        if (mMessages.isEmpty() && mPendingMessages.isEmpty()) return true;
        // The fingerprint lists are copied before the clear calls replace them, so each message
        // entry can still be found and deleted.
        ArrayList<Long> oldMessageCache = new ArrayList<>(mMessageFingerprints);
        ArrayList<Long> oldPendingMessageCache = new ArrayList<>(mPendingMessageFingerprints);
        // The pending list is cleared only after the main list succeeded; on failure the message
        // entries and memory lists stay.
        boolean success = clearMessageFingerprints() && clearPendingMessageFingerprints();
        if (!success) return false;
        mMessages = new ArrayList<>(0);
        for (Long messageFingerprint : oldMessageCache) {
            removeMessage(messageFingerprint);
        }
        mPendingMessages = new ArrayList<>(0);
        // Pending fingerprints can also be in the main list, so some of these removals find
        // nothing; all removal results are ignored.
        for (Long pendingMessageFingerprint : oldPendingMessageCache) {
            removeMessage(pendingMessageFingerprint);
        }
        return true;
    }

    public synchronized boolean setPendingUpload(@NonNull BucketUrlUploadGenerateEvent upload) {
        // Only one upload may be outstanding; a second one is refused until the first is cleared.
        if (mPendingUpload != null) return false;
        boolean set = savePendingUpload(upload);
        if (!set) return false;
        mPendingUpload = upload.getId();
        return true;
    }

    public synchronized boolean updatePendingUploadURL(@NonNull BucketUrlUploadGenerateEvent upload,
                                                       @NonNull URL uploadURL) {
        BucketUrlUploadGenerateEvent pendingUpload = getPendingUpload();
        // Only the upload currently tracked may have its URL changed; it is read from disk,
        // updated and written back.
        if (pendingUpload == null || !upload.getId().equals(pendingUpload.getId())) return false;
        pendingUpload.setUrl(uploadURL);
        return savePendingUpload(pendingUpload);
    }

    @Nullable
    public synchronized BucketUrlUploadGenerateEvent getPendingUpload() {
        // The event is read from disk on every call; only its ID is kept in memory.
        if (mPendingUpload == null) return null;
        BucketUrlUploadGenerateEvent upload = null;
        try {
            DiskLruCache.Snapshot snapshot = mCache.get(UPLOAD_KEY + SEPARATOR + mPendingUpload);
            if (snapshot == null) {
                // A missing or unreadable entry also drops the stored ID, so the upload is treated
                // as gone.
                mPendingUpload = null;
                return null;
            }
            final ObjectInputStream in = new UnversionnedObjectInputStream(snapshot.getInputStream(0));
            upload = (BucketUrlUploadGenerateEvent) in.readObject();
        } catch (IOException | ClassNotFoundException | JsonParseException e) {
            e.printStackTrace();
            mPendingUpload = null;
            return null;
        }
        return upload;
    }

    public synchronized boolean clearPendingUpload() {
        if (mPendingUpload == null) return true;
        boolean success = false;
        try {
            if (mCache.remove(UPLOAD_KEY + SEPARATOR + mPendingUpload)) {
                // The assignment always compares equal to null, so success becomes true once the
                // entry was removed; a failed removal keeps the ID.
                success = (mPendingUpload = null) == null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return success;
    }

    private boolean savePendingUpload(@NonNull BucketUrlUploadGenerateEvent upload) {
        boolean success = false;
        try {
            // Stored under upload_<id>, which getPendingUpload and clearPendingUpload rebuild from
            // mPendingUpload.
            DiskLruCache.Editor editor = mCache.edit(UPLOAD_KEY + SEPARATOR + upload.getId());
            if (editor == null) return false;
            ObjectOutputStream out = new ObjectOutputStream(editor.newOutputStream(0));
            out.writeObject(upload);
            out.close();
            editor.commit();
            success = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return success;
    }
}
