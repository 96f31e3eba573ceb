package im.crisp.app.store;

import android.content.Context;
import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import im.crisp.app.CrispNotificationService;
import im.crisp.app.database.repositories.CrispConversationRepository;
import im.crisp.app.database.repositories.CrispMessageRepository;
import im.crisp.app.network.bus.conversation.ConversationRemovedEvent;
import im.crisp.app.network.bus.conversation.ConversationUpdatedEvent;
import im.crisp.app.network.rest.CrispAPI;
import im.crisp.app.network.serial.body.CrispAPIConversationEmailTranscriptRequestBody;
import im.crisp.app.network.serial.body.CrispAPIConversationMetaUpdateBody;
import im.crisp.app.network.serial.data.CrispAPIConversationsSuggestedSegmentData;
import im.crisp.app.network.serial.data.conversation.CrispAPIConversationData;
import im.crisp.app.network.serial.data.conversation.CrispAPIConversationPage;
import im.crisp.app.network.serial.data.conversation.CrispAPIConversationParticipant;
import im.crisp.app.network.serial.data.conversation.CrispAPIConversationsDataSuggestData;
import im.crisp.app.network.serial.data.message.CrispAPIMessageData;
import im.crisp.app.network.serial.reason.CrispAPIConversationDeleteReason;
import im.crisp.app.network.serial.reason.CrispAPIConversationEmailTranscriptRequestReason;
import im.crisp.app.network.serial.reason.CrispAPIConversationMetaUpdateReason;
import im.crisp.app.network.serial.reason.CrispAPIConversationPagesReason;
import im.crisp.app.network.serial.reason.CrispAPIConversationParticipantsSetReason;
import im.crisp.app.network.serial.reason.CrispAPIConversationPurgeRequestReason;
import im.crisp.app.network.serial.reason.CrispAPIConversationReadUpdateReason;
import im.crisp.app.network.serial.reason.CrispAPIConversationReason;
import im.crisp.app.network.serial.reason.CrispAPIConversationStateOpenUpdateReason;
import im.crisp.app.network.serial.reason.CrispAPIConversationStateUpdateReason;
import im.crisp.app.network.serial.reason.CrispAPIConversationsDataSuggestReason;
import im.crisp.app.network.serial.reason.CrispAPIConversationsSuggestedSegmentsReason;
import im.crisp.app.network.serial.reason.CrispAPIMessagesReason;

import j$.util.Objects;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * Coordinates conversation work across threads. REST calls go to the REST thread, local writes go
 * to the database thread, and listeners are always called back through runOnUIThread. Paging
 * counters live in fields, so each paged flow keeps one position per store instance.
 */
public class CrispStore {

    public interface ConversationMetaUpdateListener {

        void onConversationMetaUpdated();

        void onConversationMetaUpdated(@NonNull CrispAPIConversationData crispAPIConversationData);

        void onConversationMetaUpdateError(@NonNull CrispAPIConversationMetaUpdateReason reason);

    }

    public interface ConversationParticipantsSetListener {

        void onConversationParticipantsSet(@NonNull CrispAPIConversationData crispAPIConversationData);

        void onConversationParticipantsSetError(@NonNull CrispAPIConversationParticipantsSetReason reason);

    }

    public interface ConversationStateUpdateListener {

        void onConversationStateUpdated(@NonNull CrispAPIConversationData crispAPIConversationData);

        void onConversationStateUpdateError(@NonNull CrispAPIConversationStateUpdateReason reason);

    }

    public interface ConversationEmailTranscriptRequestListener {

        void onConversationEmailTranscriptRequested(@NonNull CrispAPIConversationData crispAPIConversationData);

        void onConversationEmailTranscriptError(@NonNull CrispAPIConversationEmailTranscriptRequestReason reason);

    }

    public interface ConversationDetectedLocaleUpdateListener {

        void onConversationDetectedLocaleUpdated(@NonNull CrispAPIConversationData crispAPIConversationData);

        void onConversationDetectedLocaleUpdateError(@NonNull CrispAPIConversationReason reason);

    }

    public interface ConversationTranslateStateUpdateListener {

        void onConversationTranslateStateUpdated(@NonNull CrispAPIConversationData crispAPIConversationData);

        void onConversationTranslateStateUpdateError(@NonNull CrispAPIConversationReason reason);

    }

    public interface ConversationReadListener {

        void onConversationRead(@NonNull String sessionId);

        void onConversationReadError(@NonNull CrispAPIConversationReadUpdateReason reason);

    }

    public interface ConversationRequestPurgeListener {

        void onConversationPurgeRequested();

        void onConversationPurgeRequestError(@NonNull CrispAPIConversationPurgeRequestReason reason);

    }

    public interface ConversationsDataSuggestedListener {

        void onConversationsDataSuggestedListed(@NonNull List<String> dataList);

        void onConversationsDataSuggestedError(@NonNull CrispAPIConversationsDataSuggestReason reason);

    }

    public interface ConversationsSuggestedSegmentsListener {

        void onConversationsSuggestedSegmentsListed(@NonNull List<String> segmentsList);

        void onConversationsSuggestedSegmentsError(@NonNull CrispAPIConversationsSuggestedSegmentsReason reason);

    }

    public interface ConversationPagesListener {

        void onConversationPagesListed(@NonNull List<CrispAPIConversationPage> crispAPIConversationPageList, boolean fromCache, boolean fromServer);

        void onNextConversationPagesListed(@NonNull List<CrispAPIConversationPage> crispAPIConversationPageList, boolean fromCache, boolean fromServer);

        void onConversationPagesError(@NonNull CrispAPIConversationPagesReason reason);

    }

    public interface MessagesListener {

        void onMessagesListed(@NonNull List<CrispAPIMessageData> crispAPIMessageDataList, boolean fromCache, boolean fromServer);

        void onPreviousMessagesListed(@NonNull List<CrispAPIMessageData> crispAPIMessageDataList, boolean fromCache, boolean fromServer);

        void onMessagesError(@NonNull CrispAPIMessagesReason reason);

    }

    private final Context appContext;

    /**
     * Page number of the current suggested-data fetch. Page 1 replaces the cached list and any
     * later page appends to it.
     */
    private int conversationsSuggestedDataPage;
    /**
     * Page number of the current suggested-segments fetch. It follows the same replace-on-1,
     * append-after rule as the data counter.
     */
    private int conversationsSuggestedSegmentsPage;
    /**
     * Page number of the conversation pages listing, starting at 1. Completion callbacks read it
     * to choose between the first-page and next-page listener methods.
     */
    private int conversationPagesPage;
    /**
     * A timestamp cursor, not a count. Null means the newest messages, and a value asks for
     * messages before that point. It is boxed so that null can carry that meaning.
     */
    private Long messagesPage;

    // --------
    // Conversation
    // --------

    // Conversation metadata

    @UiThread
    public final void updateConversationMeta(@NonNull String websiteId, @NonNull String sessionId, @NonNull CrispAPIConversationMetaUpdateBody body, @NonNull ConversationMetaUpdateListener listener) {
        runOnRESTThread(() -> CrispAPI.updateConversationMeta(appContext, websiteId, sessionId, body, listener));
    }

    @UiThread
    public final void onConversationMetaUpdated(@NonNull ConversationMetaUpdateListener listener) {
        // This fails early on the calling thread, before the callback is queued for the UI thread.
        Objects.requireNonNull(listener);

        runOnUIThread(listener::onConversationMetaUpdated);
    }

    @UiThread
    public final void updateConversationMeta(@NonNull CrispAPIConversationData crispAPIConversationData, @NonNull CrispAPIConversationMetaUpdateBody body, @NonNull ConversationMetaUpdateListener listener) {
        runOnRESTThread(() -> CrispAPI.updateConversationMeta(appContext, crispAPIConversationData, body, listener));
    }

    @UiThread
    public final void onConversationMetaUpdated(@NonNull CrispAPIConversationData crispAPIConversationData, @NonNull CrispAPIConversationMetaUpdateBody body, @NonNull ConversationMetaUpdateListener listener) {
        // Only the targeted field is copied into the local conversation. Other targets change
        // nothing locally, but the conversation is still saved.
        switch (body.getTarget()) {
            case DATA -> crispAPIConversationData.setVisitorData(body.getData());
            case EMAIL -> crispAPIConversationData.setVisitorEmail(body.getEmail());
            case NICKNAME -> crispAPIConversationData.setVisitorNickname(body.getNickname());
            case PHONE -> crispAPIConversationData.setVisitorPhone(body.getPhone());
            case SEGMENTS -> crispAPIConversationData.setConversationSegments(body.getSegments());
            default -> {
            }
        }

        runOnDbThread(() -> {
            // The local copy is persisted after the server accepted the change. If the local write
            // fails, the listener gets an error built with reason 0, even though the server side
            // succeeded.
            if (CrispConversationRepository.insert(crispAPIConversationData)) {
                runOnUIThread(() -> listener.onConversationMetaUpdated(crispAPIConversationData));
            } else {
                runOnUIThread(() -> listener.onConversationMetaUpdateError(new CrispAPIConversationMetaUpdateReason(0)));
            }
        });
    }

    @UiThread
    public final void onConversationMetaUpdateError(@NonNull CrispAPIConversationMetaUpdateReason reason, @NonNull ConversationMetaUpdateListener listener) {
        // onAuthenticatedError returning true means the error was already handled there, and the
        // listener is then not called.
        if (!onAuthenticatedError(reason))
            runOnUIThread(() -> listener.onConversationMetaUpdateError(reason));
    }

    // Conversation participants

    @UiThread
    public final void setConversationParticipants(@NonNull CrispAPIConversationData crispAPIConversationData, @NonNull List<CrispAPIConversationParticipant> participantsList, @NonNull ConversationParticipantsSetListener listener) {
        runOnRESTThread(() -> CrispAPI.saveConversationParticipants(appContext, crispAPIConversationData, participantsList, listener));
    }

    @AnyThread
    public final void onConversationParticipantsSet(@NonNull CrispAPIConversationData crispAPIConversationData, @NonNull List<CrispAPIConversationParticipant> participantsList, @NonNull ConversationParticipantsSetListener listener) {
        // The in-memory conversation is changed before the database write and stays changed even
        // if the insert fails.
        crispAPIConversationData.setParticipants(participantsList);

        runOnDbThread(() -> {
            if (CrispConversationRepository.insert(crispAPIConversationData)) {
                runOnUIThread(() -> listener.onConversationParticipantsSet(crispAPIConversationData));
            } else {
                runOnUIThread(() -> listener.onConversationParticipantsSetError(new CrispAPIConversationParticipantsSetReason(0)));
            }
        });
    }

    @UiThread
    public final void onConversationParticipantsSetError(@NonNull CrispAPIConversationParticipantsSetReason reason, @NonNull ConversationParticipantsSetListener listener) {
        if (!onAuthenticatedError(reason))
            runOnUIThread(() -> listener.onConversationParticipantsSetError(reason));
    }

    // Conversation state and notifications

    @UiThread
    public final void updateConversationState(@NonNull CrispAPIConversationData crispAPIConversationData, @NonNull CrispAPIConversationData.State state) {
        // This overload passes a null listener, so the result is reported only through the
        // EventBus.
        updateConversationState(crispAPIConversationData, state, null);
    }

    @UiThread
    public final void updateConversationState(@NonNull CrispAPIConversationData crispAPIConversationData, @NonNull CrispAPIConversationData.State state, @Nullable ConversationStateUpdateListener listener) {
        runOnRESTThread(() -> CrispAPI.updateConversationState(appContext, crispAPIConversationData, state, listener));
    }

    @UiThread
    public final void onConversationStateUpdated(@NonNull CrispAPIConversationData crispAPIConversationData, @NonNull CrispAPIConversationData.State state, @Nullable ConversationStateUpdateListener listener) {
        // The state is applied in memory first. Callers holding this object see the new state
        // whether or not the insert succeeds.
        crispAPIConversationData.updateState(state);

        runOnDbThread(() -> {
            if (CrispConversationRepository.insert(crispAPIConversationData)) {
                // With no listener, the update is broadcast as a ConversationUpdatedEvent instead,
                // so other screens still learn of it.
                if (listener != null)
                    runOnUIThread(() -> listener.onConversationStateUpdated(crispAPIConversationData));
                else
                    EventBus.getDefault().post(new ConversationUpdatedEvent(crispAPIConversationData));

                // Cancel this session notification when resolved
                if (state == CrispAPIConversationData.State.RESOLVED)
                    CrispNotificationService.cancelNotificationForSessions(appContext, Collections.singletonList(crispAPIConversationData.getSessionId()));
            } else if (listener != null) {
                // A failed insert with no listener is silent, because no event is posted for
                // errors.
                runOnUIThread(() -> listener.onConversationStateUpdateError(new CrispAPIConversationStateUpdateReason(0)));
            }
        });
    }

    @UiThread
    public final void onConversationStateUpdateError(@NonNull CrispAPIConversationStateUpdateReason reason, @Nullable ConversationStateUpdateListener listener) {
        // Errors reach the listener only when it exists and the error was not handled as an
        // authentication error.
        if (!onAuthenticatedError(reason) && listener != null)
            runOnUIThread(() -> listener.onConversationStateUpdateError(reason));
    }

    @UiThread
    public final void requestEmailTranscript(@NonNull CrispAPIConversationData crispAPIConversationData, @NonNull CrispAPIConversationEmailTranscriptRequestBody body, @NonNull ConversationEmailTranscriptRequestListener listener) {
        runOnRESTThread(() -> CrispAPI.requestEmailTranscript(appContext, crispAPIConversationData, body, listener));
    }

    @UiThread
    public final void onConversationEmailTranscriptRequested(@NonNull CrispAPIConversationData crispAPIConversationData, @NonNull ConversationEmailTranscriptRequestListener listener) {
        // Nothing is stored locally for a transcript request, so the result is passed straight to
        // the UI thread.
        runOnUIThread(() -> listener.onConversationEmailTranscriptRequested(crispAPIConversationData));
    }

    @UiThread
    public final void onConversationEmailTranscriptError(@NonNull CrispAPIConversationEmailTranscriptRequestReason reason, @NonNull ConversationEmailTranscriptRequestListener listener) {
        if (!onAuthenticatedError(reason))
            runOnUIThread(() -> listener.onConversationEmailTranscriptError(reason));
    }

    @UiThread
    public final void updateConversationStateOpen(@NonNull String websiteId, @NonNull String sessionId, boolean isOpen) {
        runOnRESTThread(() -> CrispAPI.updateConversationStateOpen(appContext, websiteId, sessionId, isOpen));
    }

    @UiThread
    public final void onConversationStateOpenUpdateError(@NonNull CrispAPIConversationStateOpenUpdateReason reason) {
        // An open-state update has no listener, so errors go only through the authentication
        // handling.
        onAuthenticatedError(reason);
    }

    @UiThread
    public final void updateConversationDetectedLocale(@NonNull CrispAPIConversationData crispAPIConversationData, @NonNull Locale locale, @NonNull ConversationDetectedLocaleUpdateListener listener) {
        // This is a local-only change with no REST call. The locale is set in memory and then
        // saved.
        crispAPIConversationData.setDetectedLocale(locale);

        runOnDbThread(() -> {
            if (CrispConversationRepository.insert(crispAPIConversationData)) {
                runOnUIThread(() -> listener.onConversationDetectedLocaleUpdated(crispAPIConversationData));
            } else {
                runOnUIThread(() -> listener.onConversationDetectedLocaleUpdateError(new CrispAPIConversationReason(0)));
            }
        });
    }

    @AnyThread
    public final void updateConversationTranslateState(@NonNull CrispAPIConversationData crispAPIConversationData, @NonNull CrispAPIConversationData.TranslateState translateState, @NonNull ConversationTranslateStateUpdateListener listener) {
        // This is local-only like the detected locale. It is marked AnyThread because it only
        // mutates the object and queues work.
        crispAPIConversationData.setTranslateState(translateState);

        runOnDbThread(() -> {
            if (CrispConversationRepository.insert(crispAPIConversationData)) {
                runOnUIThread(() -> listener.onConversationTranslateStateUpdated(crispAPIConversationData));
            } else {
                runOnUIThread(() -> listener.onConversationTranslateStateUpdateError(new CrispAPIConversationReason(0)));
            }
        });
    }

    @UiThread
    public final void markConversationAsRead(@NonNull String websiteId, @NonNull String sessionId, @Nullable ConversationReadListener listener) {
        runOnRESTThread(() -> CrispAPI.markConversationAsRead(appContext, websiteId, sessionId, listener));
    }

    @UiThread
    public final void onConversationRead(@NonNull String websiteId, @NonNull String sessionId, @Nullable ConversationReadListener listener) {
        runOnDbThread(() -> {
            // Local messages are marked read only after the server call succeeded. The
            // notification is cancelled only if that local update worked.
            if (CrispMessageRepository.markMessagesAsRead(websiteId, Collections.singletonList(sessionId))) {
                if (listener != null)
                    runOnUIThread(() -> listener.onConversationRead(sessionId));

                // Cancel this session notification when read
                CrispNotificationService.cancelNotificationForSessions(appContext, Collections.singletonList(sessionId));
            } else if (listener != null) {
                runOnUIThread(() -> listener.onConversationReadError(new CrispAPIConversationReadUpdateReason(0)));
            }
        });
    }

    @UiThread
    public final void onConversationReadError(@NonNull CrispAPIConversationReadUpdateReason reason, @Nullable ConversationReadListener listener) {
        if (!onAuthenticatedError(reason) && listener != null)
            runOnUIThread(() -> listener.onConversationReadError(reason));
    }

    @UiThread
    public final void requestPurgeConversation(@NonNull CrispAPIConversationData crispAPIConversationData, @NonNull ConversationRequestPurgeListener listener) {
        runOnRESTThread(() -> CrispAPI.requestPurgeConversation(appContext, crispAPIConversationData, listener));
    }

    @UiThread
    public final void onConversationPurgeRequested(@NonNull ConversationRequestPurgeListener listener) {
        // This fails early on the calling thread rather than inside the queued UI callback.
        Objects.requireNonNull(listener);

        runOnUIThread(listener::onConversationPurgeRequested);
    }

    @UiThread
    public final void onConversationPurgeRequestError(@NonNull CrispAPIConversationPurgeRequestReason reason, @NonNull ConversationRequestPurgeListener listener) {
        if (!onAuthenticatedError(reason))
            runOnUIThread(() -> listener.onConversationPurgeRequestError(reason));
    }

    @UiThread
    public final void removeConversation(@NonNull CrispAPIConversationData crispAPIConversationData) {
        runOnRESTThread(() -> CrispAPI.deleteConversation(appContext, crispAPIConversationData));
    }

    @UiThread
    public final void onConversationRemoved(@NonNull CrispAPIConversationData crispAPIConversationData) {
        runOnDbThread(() -> {
            // The event and the notification cancel happen only when the local row was actually
            // removed. A failed removal is not reported.
            if (CrispConversationRepository.remove(crispAPIConversationData)) {
                EventBus.getDefault().post(new ConversationRemovedEvent(crispAPIConversationData));

                // Cancel this session notification when deleted
                CrispNotificationService.cancelNotificationForSessions(appContext, Collections.singletonList(crispAPIConversationData.getSessionId()));
            }
        });
    }

    @UiThread
    public final void onConversationRemoveError(@NonNull CrispAPIConversationDeleteReason reason) {
        // A delete error has no listener, so it is routed only to the authentication handling.
        onAuthenticatedError(reason);
    }

    @UiThread
    public final void getConversationsSuggestedData(@NonNull String websiteId, @NonNull ConversationsDataSuggestedListener listener) {
        List<String> dataList = CrispAPIConversationsDataSuggestData.getData(websiteId);

        // Serve data (cache / local)
        if (dataList != null)
            listener.onConversationsDataSuggestedListed(dataList);

        // Serve data (REST)
        if (dataList == null || CrispAPIConversationsDataSuggestData.mustBeFetched(websiteId)) {
            runOnRESTThread(() -> {
                // The counter is reset on the REST thread just before page 1 is requested, so the
                // first callback takes the replace path.
                conversationsSuggestedDataPage = 1;

                fetchConversationsSuggestedData(websiteId, conversationsSuggestedDataPage, listener);
            });
        }
    }

    @AnyThread
    private void fetchConversationsSuggestedData(@NonNull String websiteId, int page, @NonNull ConversationsDataSuggestedListener listener) {
        CrispAPI.conversationsSuggestedData(appContext, websiteId, page, listener);
    }

    @AnyThread
    public final void onConversationsDataSuggestedListed(@NonNull String websiteId, @NonNull List<CrispAPIConversationsDataSuggestData> crispAPIConversationsDataSuggestDataList, boolean isComplete, @NonNull ConversationsDataSuggestedListener listener) {
        // Page 1 starts a fresh list and later pages are merged in. If the counter were not reset
        // to 1 before a new fetch, stale entries from an earlier run would stay in the cache.
        if (conversationsSuggestedDataPage == 1)
            CrispAPIConversationsDataSuggestData.setData(websiteId, crispAPIConversationsDataSuggestDataList);
        else
            CrispAPIConversationsDataSuggestData.addData(websiteId, crispAPIConversationsDataSuggestDataList);

        if (!isComplete) {
            // Pages are fetched one after another, each from the previous page's callback. The
            // pre-increment means that after page 1 the next request is for page 2, and fetching
            // continues until the server reports the list as complete.
            fetchConversationsSuggestedData(websiteId, ++conversationsSuggestedDataPage, listener);
        } else {
            // The list is marked fetched only once every page has arrived. A partial run therefore
            // leaves mustBeFetched free to trigger a full refetch later.
            CrispAPIConversationsDataSuggestData.setFetched(websiteId);

            List<String> dataList = CrispAPIConversationsDataSuggestData.getData(websiteId);

            runOnUIThread(() -> {
                // A complete fetch can still leave no stored list. The listener then gets an error
                // built with reason 0 instead of an empty result.
                if (dataList != null)
                    listener.onConversationsDataSuggestedListed(dataList);
                else
                    listener.onConversationsDataSuggestedError(new CrispAPIConversationsDataSuggestReason(0));
            });
        }
    }

    @UiThread
    public final void onConversationsDataSuggestedError(@NonNull CrispAPIConversationsDataSuggestReason reason, @NonNull ConversationsDataSuggestedListener listener) {
        if (!onAuthenticatedError(reason))
            runOnUIThread(() -> listener.onConversationsDataSuggestedError(reason));
    }

    @UiThread
    public final void getConversationsSuggestedSegments(@NonNull String websiteId, @NonNull ConversationsSuggestedSegmentsListener listener) {
        List<String> segmentsList = CrispAPIConversationsSuggestedSegmentData.getSegments(websiteId);

        // Serve segments (cache / local)
        if (segmentsList != null)
            listener.onConversationsSuggestedSegmentsListed(segmentsList);

        // Serve segments (REST)
        if (segmentsList == null || CrispAPIConversationsSuggestedSegmentData.mustBeFetched(websiteId)) {
            runOnRESTThread(() -> {
                // The counter is reset to 1 on the REST thread so the first response replaces the
                // cached segments.
                conversationsSuggestedSegmentsPage = 1;

                fetchConversationsSuggestedSegments(websiteId, conversationsSuggestedSegmentsPage, listener);
            });
        }
    }

    @AnyThread
    private void fetchConversationsSuggestedSegments(@NonNull String websiteId, int page, @NonNull ConversationsSuggestedSegmentsListener listener) {
        CrispAPI.conversationsSuggestedSegments(appContext, websiteId, page, listener);
    }

    @AnyThread
    public final void onConversationsSuggestedSegmentsListed(@NonNull String websiteId, @NonNull List<CrispAPIConversationsSuggestedSegmentData> crispAPIConversationsSuggestedSegmentDataList, boolean isComplete, @NonNull ConversationsSuggestedSegmentsListener listener) {
        // Page 1 replaces the cached segments and later pages append. This mirrors the
        // suggested-data flow.
        if (conversationsSuggestedSegmentsPage == 1)
            CrispAPIConversationsSuggestedSegmentData.setSegments(websiteId, crispAPIConversationsSuggestedSegmentDataList);
        else
            CrispAPIConversationsSuggestedSegmentData.addSegments(websiteId, crispAPIConversationsSuggestedSegmentDataList);

        if (!isComplete) {
            // Each page's callback requests the next page until isComplete is true. The counter is
            // pre-incremented so the page numbers run 1, 2, 3.
            fetchConversationsSuggestedSegments(websiteId, ++conversationsSuggestedSegmentsPage, listener);
        } else {
            // The fetched flag is set only after the last page, so an interrupted run is refetched
            // on the next call.
            CrispAPIConversationsSuggestedSegmentData.setFetched(websiteId);

            List<String> segmentsList = CrispAPIConversationsSuggestedSegmentData.getSegments(websiteId);

            runOnUIThread(() -> {
                if (segmentsList != null)
                    listener.onConversationsSuggestedSegmentsListed(segmentsList);
                else
                    listener.onConversationsSuggestedSegmentsError(new CrispAPIConversationsSuggestedSegmentsReason(0));
            });
        }
    }

    @UiThread
    public final void onConversationsSuggestedSegmentsError(@NonNull CrispAPIConversationsSuggestedSegmentsReason reason, @NonNull ConversationsSuggestedSegmentsListener listener) {
        if (!onAuthenticatedError(reason))
            runOnUIThread(() -> listener.onConversationsSuggestedSegmentsError(reason));
    }

    @UiThread
    public final void getConversationPages(@NonNull CrispAPIConversationData crispAPIConversationData, @NonNull ConversationPagesListener listener) {
        // Cached pages for page 1 are served synchronously with fromCache and fromServer both
        // false. The REST result arrives later through onConversationPagesListed, with fromCache
        // true and isComplete passed as fromServer.
        conversationPagesPage = 1;

        // Serve pages (cache)
        listener.onConversationPagesListed(crispAPIConversationData.getPages(conversationPagesPage), false, false);

        // Serve pages (REST)
        runOnRESTThread(() -> CrispAPI.pages(appContext, crispAPIConversationData, conversationPagesPage, listener));
    }

    @UiThread
    public final void getNextConversationPages(@NonNull CrispAPIConversationData crispAPIConversationData, @NonNull ConversationPagesListener listener) {
        // The counter advances before both the cache read and the REST request, so both use the
        // same next page number.
        conversationPagesPage += 1;

        // Serve pages (cache)
        listener.onNextConversationPagesListed(crispAPIConversationData.getPages(conversationPagesPage), false, false);

        // Serve pages (REST)
        runOnRESTThread(() -> CrispAPI.pages(appContext, crispAPIConversationData, conversationPagesPage, listener));
    }

    @AnyThread
    public final void onConversationPagesListed(@NonNull CrispAPIConversationData crispAPIConversationData, @NonNull List<CrispAPIConversationPage> list, @NonNull ConversationPagesListener listener, boolean isComplete) {
        // Pages are added to the in-memory conversation before the insert, so the stored row
        // includes them.
        crispAPIConversationData.addPages(list);

        runOnDbThread(() -> {
            if (CrispConversationRepository.insert(crispAPIConversationData)) {
                runOnUIThread(() -> {
                    // The counter is read when the database write finishes, not when the request
                    // was made. That value decides which listener method receives this batch.
                    if (conversationPagesPage == 1)
                        listener.onConversationPagesListed(list, true, isComplete);
                    else
                        listener.onNextConversationPagesListed(list, true, isComplete);
                });
            } else {
                runOnUIThread(() -> listener.onConversationPagesError(new CrispAPIConversationPagesReason(0)));
            }
        });
    }

    @UiThread
    public final void onConversationPagesError(@NonNull CrispAPIConversationPagesReason reason, @NonNull ConversationPagesListener listener) {
        if (!onAuthenticatedError(reason))
            runOnUIThread(() -> listener.onConversationPagesError(reason));
    }

    // Conversation messages

    @UiThread
    public final void getMessages(@NonNull CrispAPIConversationData crispAPIConversationData, @NonNull MessagesListener listener) {
        // The first load is a previous-messages request with no cursor, which is the newest
        // messages.
        getPreviousMessages(crispAPIConversationData, null, listener);
    }

    @UiThread
    public final void getPreviousMessages(@NonNull CrispAPIConversationData crispAPIConversationData, @Nullable Long timestamp, @NonNull MessagesListener listener) {
        final String websiteId = crispAPIConversationData.getWebsiteId();
        final String sessionId = crispAPIConversationData.getSessionId();

        // The cursor is stored in a field. Both the cache read and the REST request below use it,
        // and null selects the initial-listing callbacks.
        messagesPage = timestamp;

        // Serve messages (cache)
        runOnDbThread(() -> {
            @Nullable
            List<CrispAPIMessageData> messages = CrispMessageRepository.getMessages(websiteId, sessionId, messagesPage);

            // Cached messages are delivered only when the repository returns a list. The REST
            // request is issued either way, after the cache read has finished on the database
            // thread.
            if (messages != null) {
                runOnUIThread(() -> {
                    // A null cursor means the first screen of messages, and any timestamp means
                    // older messages for scrolling back.
                    if (messagesPage == null)
                        listener.onMessagesListed(messages, false, false);
                    else
                        listener.onPreviousMessagesListed(messages, false, false);
                });
            }

            // Serve messages (REST)
            runOnRESTThread(() -> CrispAPI.messages(appContext, crispAPIConversationData, messagesPage, listener));
        });
    }

}
