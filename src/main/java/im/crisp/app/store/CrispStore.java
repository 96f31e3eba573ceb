package im.crisp.app.store;

import android.content.Context;

import androidx.preference.PreferenceManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonObject;
import im.crisp.app.CrispNotificationService;
import im.crisp.app.database.CrispDatabase;
import im.crisp.app.database.CrispPreferences;
import im.crisp.app.database.CrispPreferencesV1;
import im.crisp.app.database.repositories.CrispConversationRepository;
import im.crisp.app.database.repositories.CrispSessionRepository;
import im.crisp.app.database.repositories.CrispVisitorRepository;
import im.crisp.app.database.repositories.CrispWebsiteRepository;
import im.crisp.app.network.bus.WebsiteUpdatedEvent;
import im.crisp.app.network.bus.conversation.ConversationInitiatedEvent;
import im.crisp.app.network.bus.conversation.ConversationUpdatedEvent;
import im.crisp.app.network.bus.socket.SocketConnectedEvent;
import im.crisp.app.network.bus.socket.SocketDisconnectedEvent;
import im.crisp.app.network.bus.visitor.VisitorUpdatedEvent;
import im.crisp.app.network.rest.CrispAPI;
import im.crisp.app.network.serial.body.CrispAPIBucketURLGenerateBody;
import im.crisp.app.network.serial.data.CrispAPILoginData;
import im.crisp.app.network.serial.data.CrispAPIUserProfileData;
import im.crisp.app.network.serial.data.CrispAPIWebsiteConnectEndpointsData;
import im.crisp.app.network.serial.data.CrispAPIWebsiteData;
import im.crisp.app.network.serial.data.conversation.CrispAPIConversationData;
import im.crisp.app.network.serial.data.message.CrispAPIMessageData;
import im.crisp.app.network.serial.data.visitor.CrispAPIVisitorData;
import im.crisp.app.network.serial.events.InboundEvent;
import im.crisp.app.network.serial.events.inbound.BucketURLGeneratedEvent;
import im.crisp.app.network.serial.events.inbound.MediaAnimationListedEvent;
import im.crisp.app.network.serial.events.inbound.MessageAcknowledgeReadReceivedEvent;
import im.crisp.app.network.serial.events.inbound.MessageAcknowledgeReadSentEvent;
import im.crisp.app.network.serial.events.inbound.MessageComposeReceiveEvent;
import im.crisp.app.network.serial.events.inbound.MessageComposeSendEvent;
import im.crisp.app.network.serial.events.inbound.MessageEvent;
import im.crisp.app.network.serial.events.inbound.MessageRemovedEvent;
import im.crisp.app.network.serial.events.inbound.MessageUpdatedEvent;
import im.crisp.app.network.serial.events.inbound.PeopleBindSessionEvent;
import im.crisp.app.network.serial.events.inbound.PeopleProfileUpdatedEvent;
import im.crisp.app.network.serial.events.inbound.SessionAvailabilityUpdateEvent;
import im.crisp.app.network.serial.events.inbound.SessionInitiatedEvent;
import im.crisp.app.network.serial.events.inbound.SessionRemovedEvent;
import im.crisp.app.network.serial.events.inbound.SessionSetAvatarEvent;
import im.crisp.app.network.serial.events.inbound.SessionSetBlockedEvent;
import im.crisp.app.network.serial.events.inbound.SessionSetClosedEvent;
import im.crisp.app.network.serial.events.inbound.SessionSetDataEvent;
import im.crisp.app.network.serial.events.inbound.SessionSetEmailEvent;
import im.crisp.app.network.serial.events.inbound.SessionSetMentionsEvent;
import im.crisp.app.network.serial.events.inbound.SessionSetNicknameEvent;
import im.crisp.app.network.serial.events.inbound.SessionSetOpenedEvent;
import im.crisp.app.network.serial.events.inbound.SessionSetParticipantsEvent;
import im.crisp.app.network.serial.events.inbound.SessionSetPhoneEvent;
import im.crisp.app.network.serial.events.inbound.SessionSetRoutingEvent;
import im.crisp.app.network.serial.events.inbound.SessionSetSegmentsEvent;
import im.crisp.app.network.serial.events.inbound.SessionSetStateEvent;
import im.crisp.app.network.serial.events.inbound.SessionSyncGeolocationEvent;
import im.crisp.app.network.serial.events.inbound.SessionSyncLocalesEvent;
import im.crisp.app.network.serial.events.inbound.SessionSyncPagesEvent;
import im.crisp.app.network.serial.events.inbound.SessionSyncSystemEvent;
import im.crisp.app.network.serial.events.inbound.SessionSyncTimezoneEvent;
import im.crisp.app.network.serial.events.inbound.SessionVerifyUpdateEvent;
import im.crisp.app.network.serial.events.inbound.TranslationProcessedEvent;
import im.crisp.app.network.serial.events.inbound.WebsiteUpdateOperatorsAvailabilityEvent;
import im.crisp.app.network.serial.events.inbound.WebsiteVisitorsCountUpdateEvent;
import im.crisp.app.network.serial.reason.CrispAPIConversationReason;
import im.crisp.app.network.serial.reason.CrispAPIMessageSendReason;
import im.crisp.app.network.serial.reason.CrispAPIReason;
import im.crisp.app.network.serial.reason.CrispAPIUserProfileUpdateReason;
import im.crisp.app.network.serial.reason.CrispAPIWebsiteConnectEndpointsReason;
import im.crisp.app.network.socket.CrispSocket;
import im.crisp.app.utils.AmplitudeWrapper;
import im.crisp.app.utils.DateUtils;
import im.crisp.app.utils.EnvironmentUtils;
import im.crisp.app.utils.PackageManagerUtils;
import im.crisp.client.Crisp;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.osmdroid.config.Configuration;

/**
 * Process-wide store that routes socket events into the local database and reposts changes on the
 * EventBus. Database work runs on one serial thread, socket work on another, and REST calls on a
 * cached pool, so callers never block on them.
 */
public class CrispStore {

    private static final String CRISP_WEBSITE_ID = "YOUR_CRISP_WEBSITE_ID";
    public static final boolean MOCKUP = false;
    private static final int PAGING_PAGE_FIRST = 1;
    /**
     * 10 * 60 * 1000 = 600000 ms.
     */
    public static final long TEN_MINUTES_CACHE_EXPIRED_MS = 10 * 60 * 1000; // 10 minutes
    /**
     * A single thread serialises every repository read-modify-insert, so two socket events for the
     * same session cannot interleave and overwrite each other's fields.
     */
    private final static ExecutorService dbExeService = Executors.newSingleThreadExecutor();
    /**
     * Socket connect, disconnect and SDK configuration share one thread, so a disconnect queued on
     * stop runs after any connect queued before it.
     */
    private final static ExecutorService socketExeService = Executors.newSingleThreadExecutor();
    /**
     * REST calls may run in parallel. Nothing here orders them against each other or against the
     * database thread.
     */
    private final static ExecutorService RESTExeService = Executors.newCachedThreadPool();
    private final Context appContext;
    private static CrispStore store;
    /**
     * Callbacks from CrispSocket. Handlers only cast and dispatch; the database work they start is
     * queued on the database thread.
     */
    private final CrispSocket.SocketListener socketListener = new CrispSocket.SocketListener() {
        @Override
        public void onEvent(InboundEvent event) {
            // Each event name fixes the subclass used in the cast, so a name mapped to the wrong
            // type throws ClassCastException here. Names with no case are ignored.
            switch (event.getEventName()) {
                case "media:animation:listed":
                    onMediaAnimationListed((MediaAnimationListedEvent) event);
                    break;
                case "session:update_availability":
                    onSessionAvailabilityChanged((SessionAvailabilityUpdateEvent) event);
                    break;
                case "session:set_opened":
                    onSessionOpenStateChanged((SessionSetOpenedEvent) event, true);
                    break;
                case "session:set_closed":
                    onSessionOpenStateChanged((SessionSetClosedEvent) event, false);
                    break;
                case "session:set_state":
                    onSessionStateSet((SessionSetStateEvent) event);
                    break;
                case "session:set_block":
                    onSessionBlockedSet((SessionSetBlockedEvent) event);
                    break;
                case "session:request:initiated":
                    onSessionInitiated((SessionInitiatedEvent) event);
                    break;
                case "session:set_data":
                    onSessionDataSet((SessionSetDataEvent) event);
                    break;
                case "session:removed":
                    onSessionRemoved((SessionRemovedEvent) event);
                    break;
                case "website:update_visitors_count":
                    onWebsiteVisitorsCountUpdated((WebsiteVisitorsCountUpdateEvent) event);
                    break;
                case "session:set_avatar":
                    onSessionAvatarSet((SessionSetAvatarEvent) event);
                    break;
                case "session:set_nickname":
                    onSessionNicknameSet((SessionSetNicknameEvent) event);
                    break;
                case "session:set_email":
                    onSessionEmailSet((SessionSetEmailEvent) event);
                    break;
                case "session:set_phone":
                    onSessionPhoneSet((SessionSetPhoneEvent) event);
                    break;
                case "session:set_segments":
                    onSessionSegmentsSet((SessionSetSegmentsEvent) event);
                    break;
                case "session:sync:system":
                    onSessionSystemSynced((SessionSyncSystemEvent) event);
                    break;
                case "session:set_routing":
                    onSessionRoutingSet((SessionSetRoutingEvent) event);
                    break;
                case "session:set_participants":
                    onSessionParticipantsSet((SessionSetParticipantsEvent) event);
                    break;
                case "session:sync:geolocation":
                    onSessionGeolocationSynced((SessionSyncGeolocationEvent) event);
                    break;
                case "session:sync:pages":
                    onSessionPagesSynced((SessionSyncPagesEvent) event);
                    break;
                case "session:sync:timezone":
                    onSessionTimezoneSynced((SessionSyncTimezoneEvent) event);
                    break;
                case "session:sync:locales":
                    onSessionLocalesSynced((SessionSyncLocalesEvent) event);
                    break;
                case "session:set_mentions":
                    onSessionMentionsSet((SessionSetMentionsEvent) event);
                    break;
                case "message:send":
                    onVisitorMessageReceived(((MessageEvent) event).getMessage());
                    break;
                case "message:compose:send":
                    onVisitorMessageCompose((MessageComposeSendEvent) event);
                    break;
                case "message:received":
                    onOperatorMessageReceived(((MessageEvent) event).getMessage());
                    break;
                case "message:compose:receive":
                    onOperatorMessageCompose((MessageComposeReceiveEvent) event);
                    break;
                case "message:updated":
                    onMessageUpdated((MessageUpdatedEvent) event);
                    break;
                case "message:acknowledge:read:received":
                    onMessagesReadByVisitor((MessageAcknowledgeReadReceivedEvent) event);
                    break;
                case "message:removed":
                    onMessageRemoved((MessageRemovedEvent) event);
                    break;
                case "people:bind:session":
                    onPeopleBoundToSession((PeopleBindSessionEvent) event);
                    break;
                case "people:profile:updated":
                    onPeopleProfileUpdated((PeopleProfileUpdatedEvent) event);
                    break;
                case "session:update_verify":
                    onSessionVerified((SessionVerifyUpdateEvent) event);
                    break;
                // Upload and avatar URL events share one handler and one payload type.
                case "bucket:url:upload:generated":
                case "bucket:url:avatar:generated":
                    onBucketURLGenerated((BucketURLGeneratedEvent) event);
                    break;
                case "website:update_operators_availability":
                    onOperatorAvailabilityUpdate((WebsiteUpdateOperatorsAvailabilityEvent) event);
                    break;
                case "message:acknowledge:read:send":
                    onMessagesReadByOperator((MessageAcknowledgeReadSentEvent) event);
                    break;
                case "service:translate:processed":
                    onTranslationProcessed((TranslationProcessedEvent) event);
                    break;
            }
        }

        @Override
        public void onConnect() {
            // The pending body is read under uploadLock, but the REST call runs outside it, so the
            // lock is never held during network work.
            CrispAPIBucketURLGenerateBody bucketUrlBody = null;
            // Only resume the pending bucket URL request if it was not generated yet
            synchronized (uploadLock) {
                // A body already generated is not requested again after a reconnect. Only a
                // pending, unanswered request is resumed.
                if (currentBucketURLBody != null && !currentBucketURLBody.isGenerated()) {
                    bucketUrlBody = currentBucketURLBody;
                }
            }
            if (bucketUrlBody != null) {
                FirebaseCrashlytics.getInstance().log("SocketThread - onConnect: execute generateBucketURL " + bucketUrlBody.getId());
                // A separate final copy is needed because bucketUrlBody is reassigned above and
                // cannot be captured by the lambda.
                CrispAPIBucketURLGenerateBody finalBucketUrlBody = bucketUrlBody;
                runOnRESTThread(() -> {
                    FirebaseCrashlytics.getInstance().log("RESTThread - onConnect: execute generateBucketURL " + finalBucketUrlBody.getId());
                    CrispAPI.generateBucketURL(appContext, finalBucketUrlBody);
                });
            }
            // Posted after the resume is queued, not after it completes; subscribers cannot assume
            // the bucket URL request has finished.
            EventBus.getDefault().post(new SocketConnectedEvent());
        }

        @Override
        public void onDisconnect() {
            EventBus.getDefault().post(new SocketDisconnectedEvent());
        }

        @Override
        public void onConnectError() {
            // Connection failures go through the same path as authentication errors, using reason
            // code -3.
            onAuthenticatedError(new CrispAPIReason(-3));
        }
    };

    private boolean firstHelpdeskArticlesQuery = true;
    private int conversationsPage;
    private int conversationPagesPage;
    private int conversationsSuggestedSegmentsPage;
    private int conversationsSuggestedDataPage;
    private int helpdeskLocalesPage;
    /**
     * Unlike the other page counters, this one starts at 1 rather than the int default of 0.
     */
    private int filtersPage = 1;
    private int shortcutsPage;
    private int visitorsPage;
    /**
     * Boxed Long, so null is a valid state distinct from any page value.
     */
    private Long messagesPage;
    private MessageSendListener currentMessageSendListener;
    /**
     * Guards currentBucketURLListener and currentBucketURLBody, which the socket thread reads on
     * connect.
     */
    private final Object uploadLock = new Object();
    private BucketURLListener currentBucketURLListener;
    private CrispAPIBucketURLGenerateBody currentBucketURLBody;
    private HashMap<String, PendingTranslation> pendingTranslations = new HashMap<>();
    private UserProfileUpdateListener currentUserProfileUpdateListener;

    private CrispStore(Context context) {
        appContext = context;
    }

    /**
     * Lazy singleton without synchronisation. The first context passed is kept for the life of the
     * process; later contexts are ignored.
     */
    public static CrispStore getInstance(Context context) {
        if (store == null) store = new CrispStore(context);
        return store;
    }

    /**
     * Returns null until getInstance(Context) or onApplicationCreated has run.
     */
    public static CrispStore getInstance() {
        return store;
    }

    /**
     * Startup sequence. getInstance(context) must come first because the session callback below
     * uses the no-argument getInstance, which would otherwise return null.
     */
    public static void onApplicationCreated(Context context) {
        getInstance(context); // Pre-cache
        // Report environment
        FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();
        firebaseCrashlytics.setCustomKey("DEBUG", false);
        firebaseCrashlytics.setCustomKey("INSTALLER", PackageManagerUtils.getInstaller(context));
        AmplitudeWrapper.getInstance(context); // Cache amplitude instance
        CrispPreferences crispPreferences = CrispPreferences.getInstance(context);
        runOnDbThread(() -> {
            CrispDatabase database = CrispDatabase.getInstance(context);
            // Cleanup runs at most once per day. The stored clear time is updated only after
            // outdated rows and files are removed, so a crash midway retries on the next launch.
            if (!DateUtils.isToday(crispPreferences.getLatestStoreClear())) {
                // Size is logged before and after removal so the two logs show how much was
                // cleared.
                database.logSize();
                // Remove old elements
                database.removeOutdatedElements();
                database.logSize();
                EnvironmentUtils.clearFiles(context);
                // Update the latest clear timer
                crispPreferences.setLatestStoreClear();
            }
        });
        firebaseCrashlytics.log("MAIN - onApplicationCreated - configureSDK");
        // Queued on the socket thread; returns before Crisp.configure has run.
        configureSDK(context);
        // On a fresh launch no conversation is treated as open, whatever was stored before the
        // process ended.
        crispPreferences.setConversationOpened(null); // Close any opened conversation
        CrispPreferencesV1.getInstance(context); // Upgrade v1 preferences
        CrispNotificationService.createNotificationChannels(context);
        // Load map configuration preferences
        Configuration.getInstance().load(context, PreferenceManager.getDefaultSharedPreferences(context));
        // Generated only once. Later launches keep the stored header, and no header is written if
        // no session exists.
        if (crispPreferences.getAuthorizationHeader() == null) {
            // If authorization header was never generated, do it now
            getInstance().getSession((session) -> {
                if (session != null) {
                    // The preference write is queued on the database thread rather than run on the
                    // thread that delivered the session.
                    runOnDbThread(() -> crispPreferences.setAuthorizationHeader(session.generateAuthorizationHeader()));
                }
            });
        }
    }

    public static void onApplicationStarted() {
        // CrispSocket.getInstance() may return null before endpoints have been issued. In that
        // case nothing connects; the socket is created later in onConnectEndpointsIssued.
        runOnSocketThread(() -> {
            CrispSocket crispSocket = CrispSocket.getInstance();
            if (crispSocket != null) {
                crispSocket.connect();
            }
        });
    }

    public static void onApplicationStopped() {
        runOnSocketThread(() -> {
            CrispSocket crispSocket = CrispSocket.getInstance();
            if (crispSocket != null) {
                crispSocket.disconnect();
            }
        });
        // The database close is queued behind any pending database work, so earlier writes finish
        // first. The socket disconnect runs on a different thread, so its order relative to the
        // close is not fixed.
        runOnDbThread(() -> CrispDatabase.getInstance().close());
    }

    private static void configureSDK(Context context) {
        configureSDK(context, null);
    }

    /**
     * The runnable, if given, runs on the UI thread only after Crisp.configure has returned.
     */
    public static void configureSDK(Context context, Runnable runnable) {
        runOnSocketThread(() -> {
            Crisp.configure(context, CRISP_WEBSITE_ID);
            if (runnable != null) {
                runOnUIThread(runnable);
            }
        });
    }

    /**
     * Endpoints are fetched over REST, and the result arrives in onConnectEndpointsIssued or
     * onConnectEndpointsError.
     */
    public final void connectSocket(CrispAPIWebsiteData website) {
        runOnRESTThread(() -> getConnectEndpoints(website));
    }

    private void getConnectEndpoints(CrispAPIWebsiteData website) {
        CrispAPI.connectEndpoints(appContext, website);
    }

    /**
     * The socket is created only after the website with its new socket URL is stored, and only if
     * a session exists. When the insert fails or no session exists, no connection is attempted.
     */
    public final void onConnectEndpointsIssued(CrispAPIWebsiteData website, CrispAPIWebsiteConnectEndpointsData endpoints) {
        website.setSocketURL(endpoints);
        runOnDbThread(() -> {
            if (CrispWebsiteRepository.insert(website)) {
                CrispAPILoginData session = CrispSessionRepository.get();
                if (session != null) {
                    runOnSocketThread(() -> {
                        // Creation and connect happen on the socket thread to stay ordered with
                        // connect and disconnect from the lifecycle methods.
                        CrispSocket crispSocket = CrispSocket.getInstance(website, session, socketListener);
                        if (crispSocket != null) crispSocket.connect();
                    });
                }
            }
        });
    }

    public final void onConnectEndpointsError(CrispAPIWebsiteConnectEndpointsReason reason) {
        onAuthenticatedError(reason);
    }

    /**
     * Events for websites not in the local store are dropped, and the update is posted only when
     * the insert succeeds.
     */
    private void onWebsiteVisitorsCountUpdated(WebsiteVisitorsCountUpdateEvent event) {
        runOnDbThread(() -> {
            CrispAPIWebsiteData website = CrispWebsiteRepository.get(event.getWebsiteId());
            if (website != null) {
                website.setCount(event.getVisitorsCount());
                if (CrispWebsiteRepository.insert(website)) {
                    EventBus.getDefault().post(new WebsiteUpdatedEvent(WebsiteUpdatedEvent.Target.COUNT, website));
                }
            }
        });
    }

    private void onSessionAvailabilityChanged(SessionAvailabilityUpdateEvent event) {
        String websiteId = event.getWebsiteId();
        String sessionId = event.getSessionId();
        // The latest website and session ids are attached to crash reports before the database
        // work runs.
        FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();
        firebaseCrashlytics.setCustomKey("website_id", websiteId);
        firebaseCrashlytics.setCustomKey("session_id", sessionId);
        runOnDbThread(() -> {
            CrispAPIConversationData conversation = CrispConversationRepository.get(websiteId, sessionId);
            // Availability for a conversation not cached locally is ignored; it is not fetched.
            if (conversation != null) {
                conversation.updateAvailability(event.getAvailability());
                if (CrispConversationRepository.insert(conversation)) {
                    EventBus.getDefault().post(new ConversationUpdatedEvent(ConversationUpdatedEvent.Target.AVAILABILITY, conversation));
                }
            }
        });
    }

    private void onSessionInitiated(SessionInitiatedEvent event) {
        // The false argument is passed through to getConversation. Errors are ignored, so a failed
        // lookup posts no ConversationInitiatedEvent.
        getConversation(event.getWebsiteId(), event.getSessionId(), false, new ConversationListener() {
            @Override
            public void onConversationResolved(CrispAPIConversationData conversation) {
                EventBus.getDefault().post(new ConversationInitiatedEvent(conversation));
            }

            @Override
            public void onConversationError(CrispAPIConversationReason reason) {
            }
        });
    }

    /**
     * One avatar value updates both the conversation copy and the visitor copy. Each posts its own
     * event only if its own insert succeeds, so one can update without the other.
     */
    private void onSessionAvatarSet(SessionSetAvatarEvent event) {
        String sessionId = event.getSessionId();
        String avatarURL = event.getAvatar();
        runOnDbThread(() -> {
            CrispAPIConversationData conversation = CrispConversationRepository.get(event.getWebsiteId(), sessionId);
            if (conversation != null) {
                conversation.setVisitorAvatar(avatarURL);
                if (CrispConversationRepository.insert(conversation)) {
                    EventBus.getDefault().post(new ConversationUpdatedEvent(conversation));
                }
            }
            CrispAPIVisitorData visitor = CrispVisitorRepository.get(sessionId);
            if (visitor != null) {
                visitor.setAvatar(avatarURL);
                if (CrispVisitorRepository.insert(visitor)) {
                    EventBus.getDefault().post(new VisitorUpdatedEvent(visitor));
                }
            }
        });
    }

    private void onSessionBlockedSet(SessionSetBlockedEvent event) {
        runOnDbThread(() -> {
            String sessionId = event.getSessionId();
            CrispAPIConversationData conversation = CrispConversationRepository.get(event.getWebsiteId(), sessionId);
            if (conversation != null) {
                boolean isBlocked = event.isBlocked();
                conversation.setVisitorBlocked(isBlocked);
                if (CrispConversationRepository.insert(conversation)) {
                    EventBus.getDefault().post(new ConversationUpdatedEvent(ConversationUpdatedEvent.Target.BLOCKED, conversation));
                    // Notifications are cancelled only after the blocked state is stored.
                    // Unblocking restores no cancelled notification.
                    if (isBlocked) {
                        // Since the visitor is blocked, remove any notification pending
                        CrispNotificationService.cancelNotificationForSessions(appContext, Collections.singletonList(sessionId));
                    }
                }
            }
        });
    }

    private void onSessionDataSet(SessionSetDataEvent event) {
        JsonObject data = event.getData();
        // data is already typed as JsonObject, so the check rejects only a JsonNull-style value,
        // not a different JSON shape. A null data would throw here before the check.
        if (data.isJsonObject()) {
            runOnDbThread(() -> {
                CrispAPIConversationData conversation = CrispConversationRepository.get(event.getWebsiteId(), event.getSessionId());
                if (conversation != null) {
                    conversation.setVisitorData(data);
                    if (CrispConversationRepository.insert(conversation)) {
                        EventBus.getDefault().post(new ConversationUpdatedEvent(ConversationUpdatedEvent.Target.DATA, conversation));
                    }
                }
            });
        }
    }

    public interface UserProfileUpdateListener {

        void onUserProfileUpdated(CrispAPIUserProfileData profile);

        void onUserProfileUpdateError(CrispAPIUserProfileUpdateReason reason);
    }

    public interface ConversationListener {
        void onConversationResolved(CrispAPIConversationData conversation);

        void onConversationError(CrispAPIConversationReason reason);
    }

    /**
     * newId is passed with onMessageSent because the stored message can be given a new id once
     * sent; the error callback passes the id it was keyed by.
     */
    public interface MessageSendListener {
        void onMessageStored(CrispAPIMessageData message);

        void onMessageSent(CrispAPIMessageData message, Long newId);

        void onMessageSentError(CrispAPIMessageData message, Long id, CrispAPIMessageSendReason reason);
    }

    public interface BucketURLListener {
        void onBucketURLSuccess();

        void onBucketURLError(BucketURLError error);

        /**
         * Failure kinds reported to an upload listener in place of a URL.
         */
        enum BucketURLError {LAUNCH, RETRIEVE, UNSUPPORTED, LIMIT_EXCEEDED, SERVER}
    }
}
