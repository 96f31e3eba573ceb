package im.crisp.app.store;

import android.content.Context;
import com.google.gson.JsonObject;
import im.crisp.app.database.repositories.CrispConversationRepository;
import im.crisp.app.database.repositories.CrispMessageRepository;
import im.crisp.app.database.repositories.CrispOperatorRepository;
import im.crisp.app.database.repositories.CrispPeopleProfileRepository;
import im.crisp.app.database.repositories.CrispShortcutRepository;
import im.crisp.app.network.bus.conversation.ConversationUpdatedEvent;
import im.crisp.app.network.rest.CrispAPI;
import im.crisp.app.network.serial.body.CrispAPIPeopleProfileUpdateBody;
import im.crisp.app.network.serial.data.CrispAPIMessageSendData;
import im.crisp.app.network.serial.data.CrispAPIOperatorData;
import im.crisp.app.network.serial.data.conversation.CrispAPIConversationData;
import im.crisp.app.network.serial.data.message.CrispAPIMessageData;
import im.crisp.app.network.serial.data.message.content.CrispAPIMessageContent;
import im.crisp.app.network.serial.data.people.CrispAPIPeopleDataData;
import im.crisp.app.network.serial.data.people.CrispAPIPeopleProfileData;
import im.crisp.app.network.serial.data.shortcut.CrispAPIShortcutData;
import im.crisp.app.network.serial.data.shortcut.CrispAPIShortcutTagData;
import im.crisp.app.network.serial.reason.CrispAPIMessageRemoveReason;
import im.crisp.app.network.serial.reason.CrispAPIMessageSendReason;
import im.crisp.app.network.serial.reason.CrispAPIMessageUpdateReason;
import im.crisp.app.network.serial.reason.CrispAPIMessagesReason;
import im.crisp.app.network.serial.reason.CrispAPIOperatorReason;
import im.crisp.app.network.serial.reason.CrispAPIOperatorsReason;
import im.crisp.app.network.serial.reason.CrispAPIPeopleDataReason;
import im.crisp.app.network.serial.reason.CrispAPIPeopleDataUpdateReason;
import im.crisp.app.network.serial.reason.CrispAPIPeopleProfileReason;
import im.crisp.app.network.serial.reason.CrispAPIPeopleProfileUpdateReason;
import im.crisp.app.network.serial.reason.CrispAPIShortcutsReason;
import im.crisp.app.network.serial.reason.CrispAPIShortcutsTagsReason;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Local cache layer between the UI, the on-device repositories and CrispAPI. Most requests read or
 * write the repository on the DB thread, then post results to the listener on the UI thread, and
 * go to the REST thread only when the network is needed. The onXxx methods are the completion
 * paths for those REST calls.
 */
@SuppressWarnings({"unused", "EmptyMethod"})
public class CrispStore {

    private final Context appContext;

    // Callbacks

    public interface MessagesListener {

        void onMessagesListed(List<CrispAPIMessageData> messages, boolean isFirstPage, boolean isLastPage);

        void onPreviousMessagesListed(List<CrispAPIMessageData> messages, boolean isLastPage, boolean hasMissingTimeframe);

        void onMessagesError(CrispAPIMessagesReason reason);

    }

    public interface MessageListener {

        void onMessageResolved(CrispAPIMessageData message);

    }

    public interface MessageSendListener {

        void onMessageStored(CrispAPIMessageData message);

        void onMessageSent(CrispAPIMessageData message, Long previousFingerprint);

        void onMessageSentError(CrispAPIMessageData message, Long previousFingerprint, CrispAPIMessageSendReason reason);

    }

    public interface MessageUpdateListener {

        void onMessageStored(CrispAPIMessageData message);

        void onMessageUpdated(CrispAPIMessageData message);

        void onMessageUpdateError(CrispAPIMessageData message, CrispAPIMessageUpdateReason reason);

    }

    public interface MessageRemoveListener {

        void onMessageRemoved(CrispAPIMessageData message);

        void onMessageRemoveError(CrispAPIMessageData message, CrispAPIMessageRemoveReason reason);

    }

    public interface OperatorsListener {

        void onOperatorsListed(List<CrispAPIOperatorData> operators);

        void onOperatorsError(CrispAPIOperatorsReason reason);

    }

    public interface OperatorsOpenedListener {

        void onOperatorsListed(List<CrispAPIOperatorData> operators);

    }

    public interface OperatorListener {

        void onOperatorResolved(CrispAPIOperatorData operator);

        void onOperatorError(CrispAPIOperatorReason reason);

    }

    public interface PeopleProfileListener {

        void onPeopleProfileResolved(CrispAPIPeopleProfileData peopleProfile);

        void onPeopleProfileError(CrispAPIPeopleProfileReason reason);

    }

    public interface PeopleProfileUpdateListener {

        void onPeopleProfileUpdated(CrispAPIPeopleProfileData peopleProfile);

        void onPeopleProfileUpdateError(CrispAPIPeopleProfileUpdateReason reason);

    }

    public interface PeopleDataListener {

        void onPeopleDataResolved(CrispAPIPeopleDataData peopleData);

        void onPeopleDataError(CrispAPIPeopleDataReason reason);

    }

    public interface PeopleDataUpdateListener {

        void onPeopleDataUpdated(CrispAPIPeopleProfileData peopleProfile);

        void onPeopleDataUpdateError(CrispAPIPeopleDataUpdateReason reason);

    }

    public interface ShortcutsTagsListener {

        void onShortcutsTagsListed(List<String> tags);

        void onShortcutsTagsError(CrispAPIShortcutsTagsReason reason);

    }

    public interface ShortcutsListener {

        void onShortcutsListed(Map<String, List<CrispAPIShortcutData>> shortcuts);

        void onShortcutsError(CrispAPIShortcutsReason reason);

    }

    // A null value sends listed messages to onMessagesListed as the first page. Any other value
    // routes them to onPreviousMessagesListed.
    private Long messagesPage;

    // Callbacks

    public final void onMessagesListed(CrispAPIConversationData data, List<CrispAPIMessageData> messages, MessagesListener listener, boolean hasMissingTimeframe) {
        // Sorting happens before the insert so the repository and the listener both see the same
        // comparator order.
        Collections.sort(messages, CrispAPIMessageData.getComparator());

        runOnDbThread(() -> {
            // A partial insert counts as a failure: every message must be stored, or the listener
            // gets reason 0 and nothing is reported as listed.
            if (CrispMessageRepository.insertAll(messages) == messages.size()) {
                runOnUIThread(() -> {
                    // The first-page check reads the field when the UI task runs, not when the
                    // messages arrived.
                    if (messagesPage == null) {
                        listener.onMessagesListed(messages, true, hasMissingTimeframe);
                    } else {
                        listener.onPreviousMessagesListed(messages, true, hasMissingTimeframe);
                    }
                });

                // The result merges the read marker from these messages with the one the
                // conversation already has. When it is null, the conversation is neither rewritten
                // nor announced.
                Long latestMessageRead = CrispAPIMessageData.getLatestMessageReadByVisitor(messages, data.getLatestMessageReadByVisitor());

                if (latestMessageRead != null) {
                    data.setLatestMessageReadByVisitor(latestMessageRead);

                    // ConversationUpdatedEvent is posted only after the conversation row is
                    // stored, so subscribers never see an unsaved marker.
                    if (CrispConversationRepository.insert(data)) {
                        EventBus.getDefault().post(new ConversationUpdatedEvent(data));
                    }
                }
            } else {
                // Reason 0 marks a local storage failure, as opposed to an error reported by the
                // server.
                runOnUIThread(() -> listener.onMessagesError(new CrispAPIMessagesReason(0)));
            }
        });
    }

    // If onAuthenticatedError returns true, the listener is not called at all.
    public final void onMessagesError(CrispAPIMessagesReason reason, MessagesListener listener) {
        if (!onAuthenticatedError(reason)) {
            runOnUIThread(() -> listener.onMessagesError(reason));
        }
    }

    public final void getLastEditableMessage(CrispAPIConversationData data, String mode, boolean asSender, boolean asOperator, MessageListener listener) {
        runOnDbThread(() -> {
            CrispAPIMessageData message = CrispMessageRepository.getLastEditableMessage(data.getWebsiteId(), data.getSessionId(), mode, asSender, asOperator);

            runOnUIThread(() -> listener.onMessageResolved(message));
        });
    }

    // The message is persisted before any network call, so a send is never attempted for a message
    // with no local row. The listener may be null here and in the other message write paths.
    public final void sendMessage(CrispAPIMessageData message, MessageSendListener listener) {
        runOnDbThread(() -> {
            if (!CrispMessageRepository.insert(message)) {
                if (listener != null) {
                    // Reason -29 is the code this class uses when the local write fails before the
                    // request. In that case no REST call is made.
                    runOnUIThread(() -> listener.onMessageSentError(message, null, new CrispAPIMessageSendReason(-29)));
                }

                return;
            }

            if (listener != null) {
                runOnUIThread(() -> listener.onMessageStored(message));
            }

            runOnRESTThread(() -> CrispAPI.sendMessage(appContext, message, listener));
        });
    }

    // The server may assign the sent message a new fingerprint. The row is then re-keyed: it is
    // inserted under the new fingerprint and the row under the old one is removed. For example, a
    // local fingerprint 100 answered with 250 stores row 250, deletes row 100 and reports
    // previousFingerprint 100. If both are 100, previousFingerprint is null and nothing is
    // deleted.
    public final void onMessageSent(CrispAPIMessageData message, CrispAPIMessageSendData updateData, MessageSendListener listener) {
        message.markAsSent();

        long previousFingerprint = message.getFingerprint();
        long updatedFingerprint = updateData.getFingerprint();

        // Null here means the fingerprint did not change. Listeners use this to tell a re-keyed
        // message from an in-place one.
        Long storedFingerprint = null;

        if (updatedFingerprint != previousFingerprint) {
            storedFingerprint = previousFingerprint;

            message.updateFingerprint(updatedFingerprint);
        }

        // This effectively final copy exists so the lambdas below can capture it.
        Long finalPreviousFingerprint = storedFingerprint;

        runOnDbThread(() -> {
            // The old row is removed only after the new one is stored, because of short-circuit
            // evaluation. If the removal fails, the message is reported as a send error even
            // though the new row already exists.
            if (CrispMessageRepository.insert(message) && (finalPreviousFingerprint == null || CrispMessageRepository.remove(finalPreviousFingerprint))) {
                if (listener != null) {
                    runOnUIThread(() -> listener.onMessageSent(message, finalPreviousFingerprint));
                }

                return;
            }

            if (listener != null) {
                runOnUIThread(() -> listener.onMessageSentError(message, finalPreviousFingerprint, new CrispAPIMessageSendReason(0)));
            }
        });
    }

    // The not-sent state is written back so the message stays visible as failed. The result of
    // that write is not checked.
    public final void onMessageSentError(CrispAPIMessageData message, CrispAPIMessageSendReason reason, MessageSendListener listener) {
        message.markAsNotSent();

        runOnDbThread(() -> {
            CrispMessageRepository.insert(message);

            if (!onAuthenticatedError(reason) && listener != null) {
                // The error passes a null previous fingerprint because no re-keying happened.
                runOnUIThread(() -> listener.onMessageSentError(message, null, reason));
            }
        });
    }

    public final void updateMessage(CrispAPIMessageData message, MessageUpdateListener listener) {
        updateMessage(message, message.getContent(), listener);
    }

    // The content is applied to the object before the DB write. If the write fails, the in-memory
    // message already holds the new content while the listener gets -29 and no REST call is made.
    public final void updateMessage(CrispAPIMessageData message, CrispAPIMessageContent content, MessageUpdateListener listener) {
        message.setContent(content, true);

        runOnDbThread(() -> {
            if (!CrispMessageRepository.update(message)) {
                if (listener != null) {
                    runOnUIThread(() -> listener.onMessageUpdateError(message, new CrispAPIMessageUpdateReason(-29)));
                }

                return;
            }

            if (listener != null) {
                runOnUIThread(() -> listener.onMessageStored(message));
            }

            runOnRESTThread(() -> CrispAPI.updateMessage(appContext, message, listener));
        });
    }

    // Marks the edit as confirmed. A failed local write reports reason 0 even though the server
    // accepted the change.
    public final void onMessageUpdated(CrispAPIMessageData message, MessageUpdateListener listener) {
        message.markAsSent();

        runOnDbThread(() -> {
            if (CrispMessageRepository.update(message)) {
                if (listener != null) {
                    runOnUIThread(() -> listener.onMessageUpdated(message));
                }

                return;
            }

            if (listener != null) {
                runOnUIThread(() -> listener.onMessageUpdateError(message, new CrispAPIMessageUpdateReason(0)));
            }
        });
    }

    // Keeps the edited content stored locally but flagged as not sent. The update result is
    // ignored.
    public final void onMessageUpdateError(CrispAPIMessageData message, CrispAPIMessageUpdateReason reason, MessageUpdateListener listener) {
        message.markAsNotSent();

        runOnDbThread(() -> {
            CrispMessageRepository.update(message);

            if (!onAuthenticatedError(reason) && listener != null) {
                runOnUIThread(() -> listener.onMessageUpdateError(message, reason));
            }
        });
    }

    // Removal goes straight to the server. This class deletes no local row on either completion
    // path.
    public final void removeMessage(CrispAPIMessageData message, MessageRemoveListener listener) {
        runOnRESTThread(() -> CrispAPI.removeMessage(appContext, message, listener));
    }

    public final void onMessageRemoved(CrispAPIMessageData message, MessageRemoveListener listener) {
        runOnUIThread(() -> listener.onMessageRemoved(message));
    }

    public final void onMessageRemoveError(CrispAPIMessageData message, CrispAPIMessageRemoveReason reason, MessageRemoveListener listener) {
        if (!onAuthenticatedError(reason)) {
            runOnUIThread(() -> listener.onMessageRemoveError(message, reason));
        }
    }

    public final void getOperators(String websiteId, OperatorsListener listener) {
        getOperators(websiteId, null, listener);
    }

    // Cached operators are delivered first when present, and a fetch follows when the cache is
    // empty or stale. The listener can therefore be called twice: once from cache, once from the
    // network.
    public final void getOperators(String websiteId, String matchExcluded, OperatorsListener listener) {
        runOnDbThread(() -> {
            List<CrispAPIOperatorData> operators = CrispOperatorRepository.search(websiteId, matchExcluded);

            if (operators != null) {
                CrispAPIOperatorData.selectFirst(operators);

                runOnUIThread(() -> listener.onOperatorsListed(operators));
            }

            if (operators == null || CrispAPIOperatorData.mustBeFetch(websiteId)) {
                runOnRESTThread(() -> CrispAPI.operators(appContext, websiteId, listener));
            }
        });
    }

    // Each operator gets the website ID and a normalized first name before storage, so cached and
    // fetched lists look alike.
    public void onOperatorsListed(List<CrispAPIOperatorData> operators, String websiteId, OperatorsListener listener) {
        for (CrispAPIOperatorData operator : operators) {
            operator.setWebsiteID(websiteId);

            operator.normalizeFirstname();
        }

        runOnDbThread(() -> {
            // The website's cached operators are cleared first, so the insert replaces the set
            // rather than merging with it.
            CrispOperatorRepository.clear(websiteId);

            // setFetched runs only when every operator was stored. A partial insert leaves the
            // website marked for refetch and reports reason 0.
            if (CrispOperatorRepository.insertAll(operators) == operators.size()) {
                CrispAPIOperatorData.setFetched(websiteId);

                CrispAPIOperatorData.selectFirst(operators);

                runOnUIThread(() -> listener.onOperatorsListed(operators));
            } else {
                runOnUIThread(() -> listener.onOperatorsError(new CrispAPIOperatorsReason(0)));
            }
        });
    }

    public void onOperatorsError(CrispAPIOperatorsReason reason, OperatorsListener listener) {
        if (!onAuthenticatedError(reason)) {
            runOnUIThread(() -> listener.onOperatorsError(reason));
        }
    }

    public final void getOtherOperatorsOpened(String websiteId, String excludeFingerprint, OperatorsOpenedListener listener) {
        runOnDbThread(() -> {
            List<CrispAPIOperatorData> operators = CrispOperatorRepository.getOpened(websiteId, excludeFingerprint);

            runOnUIThread(() -> listener.onOperatorsListed(operators));
        });
    }

    // The cache lookup uses operatorId alone. websiteId is used only for the network fetch.
    public final void getOperator(String websiteId, String operatorId, OperatorListener listener) {
        runOnDbThread(() -> {
            CrispAPIOperatorData operator = CrispOperatorRepository.get(operatorId);

            if (operator != null) {
                runOnUIThread(() -> listener.onOperatorResolved(operator));
            }

            if (operator == null || operator.mustBeFetch()) {
                runOnRESTThread(() -> CrispAPI.operator(appContext, websiteId, operatorId, listener));
            }
        });
    }

    // The timestamp is refreshed before storing; mustBeFetch reads the operator itself when
    // deciding on a later refetch.
    public void onOperatorResolved(CrispAPIOperatorData operator, OperatorListener listener) {
        operator.setTimestamp();

        operator.normalizeFirstname();

        runOnDbThread(() -> {
            if (CrispOperatorRepository.insert(operator)) {
                runOnUIThread(() -> listener.onOperatorResolved(operator));
            } else {
                runOnUIThread(() -> listener.onOperatorError(new CrispAPIOperatorReason(0)));
            }
        });
    }

    public void onOperatorError(CrispAPIOperatorReason reason, OperatorListener listener) {
        if (!onAuthenticatedError(reason)) {
            runOnUIThread(() -> listener.onOperatorError(reason));
        }
    }

    // Unlike operators, the profile is always fetched from the server, even after a cached copy
    // was delivered. The listener then fires at least twice when a cached copy exists.
    public final void getPeopleProfile(String websiteId, String peopleId, PeopleProfileListener listener) {
        runOnDbThread(() -> {
            CrispAPIPeopleProfileData peopleProfile = CrispPeopleProfileRepository.get(peopleId);

            if (peopleProfile != null) {
                runOnUIThread(() -> listener.onPeopleProfileResolved(peopleProfile));
            }

            runOnRESTThread(() -> CrispAPI.peopleProfile(appContext, websiteId, peopleId, listener));
        });
    }

    // The fetched profile is stored only after its people data is requested. If that request
    // fails, the profile is still stored, just without data.
    public final void onPeopleProfileResolved(String websiteId, CrispAPIPeopleProfileData peopleProfile, PeopleProfileListener listener) {
        getPeopleData(websiteId, peopleProfile.getPeopleId(), new PeopleDataListener() {
            @Override
            public void onPeopleDataResolved(CrispAPIPeopleDataData data) {
                peopleProfile.setData(data.getData());

                updatePeopleProfile(peopleProfile, listener);
            }

            @Override
            public void onPeopleDataError(CrispAPIPeopleDataReason reason) {
                updatePeopleProfile(peopleProfile, listener);
            }
        });
    }

    public final void onPeopleProfileError(CrispAPIPeopleProfileReason reason, PeopleProfileListener listener) {
        if (!onAuthenticatedError(reason)) {
            runOnUIThread(() -> listener.onPeopleProfileError(reason));
        }
    }

    // This shared insert step means a profile reaches the listener only after it is persisted.
    private void updatePeopleProfile(CrispAPIPeopleProfileData peopleProfile, PeopleProfileListener listener) {
        runOnDbThread(() -> {
            if (CrispPeopleProfileRepository.insert(peopleProfile)) {
                runOnUIThread(() -> listener.onPeopleProfileResolved(peopleProfile));
            } else {
                runOnUIThread(() -> listener.onPeopleProfileError(new CrispAPIPeopleProfileReason(0)));
            }
        });
    }

    public final void updatePeopleProfile(String websiteId, CrispAPIPeopleProfileData peopleProfile, CrispAPIPeopleProfileUpdateBody body, PeopleProfileUpdateListener listener) {
        runOnRESTThread(() -> CrispAPI.updatePeopleProfile(appContext, websiteId, peopleProfile, body, listener));
    }

    // Only the field named by the body's target is copied onto the profile. Any other target
    // stores the profile unchanged.
    public final void onPeopleProfileUpdated(CrispAPIPeopleProfileData peopleProfile, CrispAPIPeopleProfileUpdateBody body, PeopleProfileUpdateListener listener) {
        switch (body.getTarget()) {
            case EMAIL:
                peopleProfile.setEmail(body.getEmail());

                break;

            case NICKNAME:
                peopleProfile.setPersonNickname(body.getNickname());

                break;

            case NOTEPAD:
                peopleProfile.setNotepad(body.getNotepad());

                break;

            case PHONE:
                peopleProfile.setPersonPhone(body.getPhone());

                break;
        }

        runOnDbThread(() -> {
            if (CrispPeopleProfileRepository.insert(peopleProfile)) {
                runOnUIThread(() -> listener.onPeopleProfileUpdated(peopleProfile));
            } else {
                runOnUIThread(() -> listener.onPeopleProfileUpdateError(new CrispAPIPeopleProfileUpdateReason(0)));
            }
        });
    }

    public final void onPeopleProfileUpdateError(CrispAPIPeopleProfileUpdateReason reason, PeopleProfileUpdateListener listener) {
        if (!onAuthenticatedError(reason)) {
            runOnUIThread(() -> listener.onPeopleProfileUpdateError(reason));
        }
    }

    // This calls CrispAPI directly on the current thread, without the REST-thread hop the other
    // requests use.
    private void getPeopleData(String websiteId, String peopleId, PeopleDataListener listener) {
        CrispAPI.peopleData(appContext, websiteId, peopleId, listener);
    }

    // These data callbacks run the listener on the calling thread, not through runOnUIThread.
    public final void onPeopleDataResolved(CrispAPIPeopleDataData data, PeopleDataListener listener) {
        listener.onPeopleDataResolved(data);
    }

    public final void onPeopleDataError(CrispAPIPeopleDataReason reason, PeopleDataListener listener) {
        if (!onAuthenticatedError(reason)) {
            listener.onPeopleDataError(reason);
        }
    }

    public final void updatePeopleData(String websiteId, CrispAPIPeopleProfileData peopleProfile, JsonObject data, PeopleDataUpdateListener listener) {
        runOnRESTThread(() -> CrispAPI.savePeopleData(appContext, websiteId, peopleProfile, data, listener));
    }

    // The saved JSON replaces the profile's data before the profile is persisted.
    public final void onPeopleDataUpdated(CrispAPIPeopleProfileData peopleProfile, JsonObject data, PeopleDataUpdateListener listener) {
        peopleProfile.setData(data);

        runOnDbThread(() -> {
            if (CrispPeopleProfileRepository.insert(peopleProfile)) {
                runOnUIThread(() -> listener.onPeopleDataUpdated(peopleProfile));
            } else {
                runOnUIThread(() -> listener.onPeopleDataUpdateError(new CrispAPIPeopleDataUpdateReason(0)));
            }
        });
    }

    public final void onPeopleDataUpdateError(CrispAPIPeopleDataUpdateReason reason, PeopleDataUpdateListener listener) {
        if (!onAuthenticatedError(reason)) {
            runOnUIThread(() -> listener.onPeopleDataUpdateError(reason));
        }
    }

    // Tags are read synchronously from CrispAPIShortcutTagData, not from a repository. A cached
    // list reaches the listener on the caller's thread, before any fetch starts.
    public final void tags(String websiteId, ShortcutsTagsListener listener) {
        List<String> tags = CrispAPIShortcutTagData.getShortcutTags(websiteId);

        if (tags != null) {
            listener.onShortcutsTagsListed(tags);
        }

        if (tags == null || CrispAPIShortcutTagData.mustBeFetched(websiteId)) {
            fetchTags(websiteId, listener);
        }
    }

    private void fetchTags(String websiteId, ShortcutsTagsListener listener) {
        runOnRESTThread(() -> CrispAPI.tags(appContext, websiteId, listener));
    }

    public final void onShortcutsTagsListed(String websiteId, List<String> tags, ShortcutsTagsListener listener) {
        CrispAPIShortcutTagData.setShortcutTags(websiteId, tags);

        // The listener gets the list re-read after it is stored, not the list passed in.
        runOnUIThread(() -> listener.onShortcutsTagsListed(CrispAPIShortcutTagData.getShortcutTags(websiteId)));
    }

    public final void onShortcutsTagsError(CrispAPIShortcutsTagsReason reason, ShortcutsTagsListener listener) {
        if (!onAuthenticatedError(reason)) {
            runOnUIThread(() -> listener.onShortcutsTagsError(reason));
        }
    }

    // A cached map is delivered first. A refetch restarts paging at batch 1, which clears the
    // website's shortcuts once the first batch arrives.
    public final void getShortcuts(String websiteId, String locale, ShortcutsListener listener) {
        runOnDbThread(() -> {
            Map<String, List<CrispAPIShortcutData>> shortcuts = CrispShortcutRepository.get(websiteId, locale);

            if (shortcuts != null) {
                runOnUIThread(() -> listener.onShortcutsListed(shortcuts));
            }

            if (shortcuts == null || CrispAPIShortcutData.mustBeFetched(websiteId)) {
                shortcutsPage = 1;

                fetchShortcuts(websiteId, locale, 1, listener);
            }
        });
    }

    // The number of the shortcut batch being loaded; it starts at 1. It is one field shared by
    // every website and locale, so overlapping fetches advance the same counter.
    private int shortcutsPage;

    private void fetchShortcuts(String websiteId, String locale, int batch, ShortcutsListener listener) {
        runOnRESTThread(() -> CrispAPI.shortcuts(appContext, websiteId, batch, locale, listener));
    }

    public final void onShortcutsListed(String websiteId, String locale, List<CrispAPIShortcutData> shortcuts, boolean isLastBatch, ShortcutsListener listener) {
        CrispAPIShortcutData.setWebsiteId(websiteId, shortcuts);

        runOnDbThread(() -> {
            // Clearing only on batch 1 lets later batches add to the rows already stored rather
            // than wipe them.
            if (shortcutsPage == 1) {
                CrispShortcutRepository.clear(websiteId);
            }

            if (CrispShortcutRepository.insertAll(shortcuts) == shortcuts.size()) {
                if (!isLastBatch) {
                    // The counter is incremented before the call, so batch 1 is followed by a
                    // request for batch 2.
                    fetchShortcuts(websiteId, locale, ++shortcutsPage, listener);
                } else {
                    // The website is marked fetched only after the last batch is stored. A failed
                    // batch stops the paging without setting it.
                    CrispAPIShortcutData.setFetched(websiteId);

                    // The final result is read back from the repository for this locale rather
                    // than built from the batches, so it reflects everything stored.
                    Map<String, List<CrispAPIShortcutData>> allShortcuts = CrispShortcutRepository.get(websiteId, locale);

                    runOnUIThread(() -> {
                        if (allShortcuts != null) {
                            listener.onShortcutsListed(allShortcuts);
                        } else {
                            listener.onShortcutsError(new CrispAPIShortcutsReason(0));
                        }
                    });
                }
            } else {
                runOnUIThread(() -> listener.onShortcutsError(new CrispAPIShortcutsReason(0)));
            }
        });
    }

    public final void onShortcutsError(CrispAPIShortcutsReason reason, ShortcutsListener listener) {
        if (!onAuthenticatedError(reason)) {
            runOnUIThread(() -> listener.onShortcutsError(reason));
        }
    }

}
