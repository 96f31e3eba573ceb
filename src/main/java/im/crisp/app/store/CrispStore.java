/*
 * Acts as the app's single coordination point between the UI, the REST client CrispAPI, the
 * realtime CrispSocket and the local repositories, and holds per-process state such as paging
 * cursors, the one upload in flight and pending translations. Most operations make one round trip:
 * a public request method schedules a CrispAPI call on the REST pool, and the matching on* method
 * receives the result or error together with the caller's listener. That method saves data on the
 * single database thread and then calls the listener on the UI thread. Socket events arrive
 * through socketListener, which dispatches by event name to private handlers that load a stored
 * conversation, visitor or operator, apply the change, save it and post an EventBus event only
 * when the save succeeds. Errors pass through onAuthenticatedError, which can wipe the whole
 * session, and in that case the caller's listener gets no error callback.
 */
package im.crisp.app.store;

import android.content.Context;
import android.util.Log;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.preference.PreferenceManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonObject;
import im.crisp.app.CrispApplication;
import im.crisp.app.CrispNotificationService;
import im.crisp.app.database.CrispDatabase;
import im.crisp.app.database.CrispPreferences;
import im.crisp.app.database.CrispPreferencesV1;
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
import im.crisp.app.network.bus.GifsListedEvent;
import im.crisp.app.network.bus.LogoutEvent;
import im.crisp.app.network.bus.TextTranslatedEvent;
import im.crisp.app.network.bus.UnreadCountUpdatedEvent;
import im.crisp.app.network.bus.WebsiteUpdatedEvent;
import im.crisp.app.network.bus.bucket.BucketURLErrorEvent;
import im.crisp.app.network.bus.bucket.BucketURLSuccessEvent;
import im.crisp.app.network.bus.conversation.ConversationAddedEvent;
import im.crisp.app.network.bus.conversation.ConversationInitiatedEvent;
import im.crisp.app.network.bus.conversation.ConversationPagesSyncedEvent;
import im.crisp.app.network.bus.conversation.ConversationRemovedEvent;
import im.crisp.app.network.bus.conversation.ConversationUpdatedEvent;
import im.crisp.app.network.bus.message.MessageAddedEvent;
import im.crisp.app.network.bus.message.MessageTranslatedEvent;
import im.crisp.app.network.bus.message.MessagesUpdatedEvent;
import im.crisp.app.network.bus.operator.OperatorAddedEvent;
import im.crisp.app.network.bus.operator.OperatorUpdatedEvent;
import im.crisp.app.network.bus.socket.SocketConnectedEvent;
import im.crisp.app.network.bus.socket.SocketDisconnectedEvent;
import im.crisp.app.network.bus.visitor.VisitorAddedEvent;
import im.crisp.app.network.bus.visitor.VisitorUpdatedEvent;
import im.crisp.app.network.rest.BucketURLUploadAsyncTask;
import im.crisp.app.network.rest.CrispAPI;
import im.crisp.app.network.serial.body.CrispAPIBucketURLGenerateBody;
import im.crisp.app.network.serial.body.CrispAPIConversationAssignBody;
import im.crisp.app.network.serial.body.CrispAPIConversationEmailTranscriptRequestBody;
import im.crisp.app.network.serial.body.CrispAPIConversationMetaUpdateBody;
import im.crisp.app.network.serial.body.CrispAPINotificationSettingsUpdateBody;
import im.crisp.app.network.serial.body.CrispAPIPeopleProfileUpdateBody;
import im.crisp.app.network.serial.body.CrispAPIScheduleUpdateBody;
import im.crisp.app.network.serial.body.CrispAPIShortcutBody;
import im.crisp.app.network.serial.body.CrispAPITranslateBody;
import im.crisp.app.network.serial.body.CrispAPIUserProfileUpdateBody;
import im.crisp.app.network.serial.data.CrispAPIAvailabilityStatusData;
import im.crisp.app.network.serial.data.CrispAPIConversationsSuggestedSegmentData;
import im.crisp.app.network.serial.data.CrispAPIGeolocationData;
import im.crisp.app.network.serial.data.CrispAPILoginData;
import im.crisp.app.network.serial.data.CrispAPIMessageSendData;
import im.crisp.app.network.serial.data.CrispAPINotificationSettingsData;
import im.crisp.app.network.serial.data.CrispAPIOperatorData;
import im.crisp.app.network.serial.data.CrispAPIPluginSubscriptionData;
import im.crisp.app.network.serial.data.CrispAPIScheduleData;
import im.crisp.app.network.serial.data.CrispAPIUserProfileData;
import im.crisp.app.network.serial.data.CrispAPIUserTokenGenerateData;
import im.crisp.app.network.serial.data.CrispAPIWebsiteConnectEndpointsData;
import im.crisp.app.network.serial.data.CrispAPIWebsiteData;
import im.crisp.app.network.serial.data.conversation.CrispAPIConversationData;
import im.crisp.app.network.serial.data.conversation.CrispAPIConversationPage;
import im.crisp.app.network.serial.data.conversation.CrispAPIConversationParticipant;
import im.crisp.app.network.serial.data.conversation.CrispAPIConversationsDataSuggestData;
import im.crisp.app.network.serial.data.filter.CrispAPICommonFilterData;
import im.crisp.app.network.serial.data.filter.CrispAPIOtherFilterData;
import im.crisp.app.network.serial.data.helpdesk.CrispAPIHelpdeskArticleData;
import im.crisp.app.network.serial.data.helpdesk.CrispAPIHelpdeskLocaleData;
import im.crisp.app.network.serial.data.message.CrispAPIMessageChannel;
import im.crisp.app.network.serial.data.message.CrispAPIMessageData;
import im.crisp.app.network.serial.data.message.content.CrispAPIMessageAudioContent;
import im.crisp.app.network.serial.data.message.content.CrispAPIMessageContent;
import im.crisp.app.network.serial.data.message.content.CrispAPIMessageFileContent;
import im.crisp.app.network.serial.data.message.content.CrispAPIMessageGenericContent;
import im.crisp.app.network.serial.data.message.content.CrispAPIMessageNoteContent;
import im.crisp.app.network.serial.data.message.content.CrispAPIMessageTextContent;
import im.crisp.app.network.serial.data.people.CrispAPIPeopleDataData;
import im.crisp.app.network.serial.data.people.CrispAPIPeopleProfileData;
import im.crisp.app.network.serial.data.shortcut.CrispAPIShortcutData;
import im.crisp.app.network.serial.data.shortcut.CrispAPIShortcutTagData;
import im.crisp.app.network.serial.data.visitor.CrispAPIVisitorData;
import im.crisp.app.network.serial.data.visitor.CrispAPIVisitorsCountData;
import im.crisp.app.network.serial.data.visitor.CrispAPIVisitorsMapPinpointData;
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
import im.crisp.app.network.serial.events.inbound.SessionSetOpenedClosedEvent;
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
import im.crisp.app.network.serial.reason.CrispAPIAvailabilityStatusReason;
import im.crisp.app.network.serial.reason.CrispAPIBatchReadReason;
import im.crisp.app.network.serial.reason.CrispAPIBatchResolveReason;
import im.crisp.app.network.serial.reason.CrispAPIBucketURLGenerateReason;
import im.crisp.app.network.serial.reason.CrispAPIConversationAssignReason;
import im.crisp.app.network.serial.reason.CrispAPIConversationBlockReason;
import im.crisp.app.network.serial.reason.CrispAPIConversationCreateReason;
import im.crisp.app.network.serial.reason.CrispAPIConversationDeleteReason;
import im.crisp.app.network.serial.reason.CrispAPIConversationEmailTranscriptRequestReason;
import im.crisp.app.network.serial.reason.CrispAPIConversationInitiateReason;
import im.crisp.app.network.serial.reason.CrispAPIConversationMetaUpdateReason;
import im.crisp.app.network.serial.reason.CrispAPIConversationPagesReason;
import im.crisp.app.network.serial.reason.CrispAPIConversationParticipantsSetReason;
import im.crisp.app.network.serial.reason.CrispAPIConversationPurgeRequestReason;
import im.crisp.app.network.serial.reason.CrispAPIConversationReadUpdateReason;
import im.crisp.app.network.serial.reason.CrispAPIConversationReason;
import im.crisp.app.network.serial.reason.CrispAPIConversationStateOpenUpdateReason;
import im.crisp.app.network.serial.reason.CrispAPIConversationStateUpdateReason;
import im.crisp.app.network.serial.reason.CrispAPIConversationsDataSuggestReason;
import im.crisp.app.network.serial.reason.CrispAPIConversationsReason;
import im.crisp.app.network.serial.reason.CrispAPIConversationsSuggestedSegmentsReason;
import im.crisp.app.network.serial.reason.CrispAPIFilterReason;
import im.crisp.app.network.serial.reason.CrispAPIHelpdeskArticlesReason;
import im.crisp.app.network.serial.reason.CrispAPIHelpdeskLocalesReason;
import im.crisp.app.network.serial.reason.CrispAPILoginReason;
import im.crisp.app.network.serial.reason.CrispAPILogoutReason;
import im.crisp.app.network.serial.reason.CrispAPIMessageRemoveReason;
import im.crisp.app.network.serial.reason.CrispAPIMessageSendReason;
import im.crisp.app.network.serial.reason.CrispAPIMessageUpdateReason;
import im.crisp.app.network.serial.reason.CrispAPIMessagesReason;
import im.crisp.app.network.serial.reason.CrispAPINotificationProviderAddReason;
import im.crisp.app.network.serial.reason.CrispAPINotificationProviderRemoveReason;
import im.crisp.app.network.serial.reason.CrispAPINotificationSettingsReason;
import im.crisp.app.network.serial.reason.CrispAPINotificationSettingsUpdateReason;
import im.crisp.app.network.serial.reason.CrispAPIOperatorReason;
import im.crisp.app.network.serial.reason.CrispAPIOperatorsReason;
import im.crisp.app.network.serial.reason.CrispAPIPeopleDataReason;
import im.crisp.app.network.serial.reason.CrispAPIPeopleDataUpdateReason;
import im.crisp.app.network.serial.reason.CrispAPIPeopleProfileReason;
import im.crisp.app.network.serial.reason.CrispAPIPeopleProfileUpdateReason;
import im.crisp.app.network.serial.reason.CrispAPIPluginsSubscriptionReason;
import im.crisp.app.network.serial.reason.CrispAPIReason;
import im.crisp.app.network.serial.reason.CrispAPIRecoverReason;
import im.crisp.app.network.serial.reason.CrispAPIScheduleGetReason;
import im.crisp.app.network.serial.reason.CrispAPIScheduleUpdateReason;
import im.crisp.app.network.serial.reason.CrispAPIShortcutCreateReason;
import im.crisp.app.network.serial.reason.CrispAPIShortcutDeleteReason;
import im.crisp.app.network.serial.reason.CrispAPIShortcutUpdateReason;
import im.crisp.app.network.serial.reason.CrispAPIShortcutsReason;
import im.crisp.app.network.serial.reason.CrispAPIShortcutsTagsReason;
import im.crisp.app.network.serial.reason.CrispAPITranslateReason;
import im.crisp.app.network.serial.reason.CrispAPIUserAccountDeleteReason;
import im.crisp.app.network.serial.reason.CrispAPIUserProfileReason;
import im.crisp.app.network.serial.reason.CrispAPIUserProfileUpdateReason;
import im.crisp.app.network.serial.reason.CrispAPIUserTokenConfigureReason;
import im.crisp.app.network.serial.reason.CrispAPIUserTokenGenerateReason;
import im.crisp.app.network.serial.reason.CrispAPIUserTokenReason;
import im.crisp.app.network.serial.reason.CrispAPIUserTokenUnconfigureReason;
import im.crisp.app.network.serial.reason.CrispAPIUserTokenVerifyReason;
import im.crisp.app.network.serial.reason.CrispAPIVisitorsCountReason;
import im.crisp.app.network.serial.reason.CrispAPIVisitorsListReason;
import im.crisp.app.network.serial.reason.CrispAPIVisitorsMapPinpointReason;
import im.crisp.app.network.serial.reason.CrispAPIWebsiteConnectEndpointsReason;
import im.crisp.app.network.serial.reason.CrispAPIWebsitesReason;
import im.crisp.app.network.socket.CrispSocket;
import im.crisp.app.store.CrispStore.BucketURLListener.BucketURLError;
import im.crisp.app.utils.AmplitudeWrapper;
import im.crisp.app.utils.EnvironmentUtils;
import im.crisp.app.utils.FCMModule;
import im.crisp.app.utils.PackageManagerUtils;
import im.crisp.client.Crisp;
import im.crisp.client.internal.utils.DateUtils;
import java.util.Objects;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.greenrobot.eventbus.EventBus;
import org.osmdroid.config.Configuration;

/**
 * Members are reached only through the singleton, so every paging counter and upload field below
 * is shared by all screens that use the store at the same time; starting a second listing of the
 * same kind resets the counter the first one relies on.
 */
@SuppressWarnings({"unused", "EmptyMethod"})
public class CrispStore {

    // Passed to Crisp.configure by configureSDK each time the SDK is configured.
    private static final String CRISP_WEBSITE_ID = "YOUR_CRISP_WEBSITE_ID";
    public static final boolean MOCKUP = false;
    private static final int PAGING_PAGE_FIRST = 1;
    // 10 * 60 * 1000 evaluates to 600,000 milliseconds; the product is computed in int arithmetic
    // and widened to long, well within range.
    public static final long TEN_MINUTES_CACHE_EXPIRED_MS = 10 * 60 * 1000; // 10 minutes
    // A single worker runs every repository task in the order it was submitted, so a load, mutate
    // and insert sequence inside one task never interleaves with another database task, and a task
    // queued from inside a task runs only after the current one finishes.
    private final static ExecutorService dbExeService = Executors.newSingleThreadExecutor();
    // A single worker serialises socket connect, disconnect, SDK configuration and the connection
    // check made before uploads, so a connect followed by a disconnect is applied in that order.
    private final static ExecutorService socketExeService = Executors.newSingleThreadExecutor();
    // A cached pool runs REST calls in parallel on as many threads as needed; two tasks submitted
    // one after the other have no ordering guarantee, so a dependency between requests has to be
    // kept inside one task or chained through callbacks, as logout does.
    private final static ExecutorService RESTExeService = Executors.newCachedThreadPool();
    // Context from the first getInstance(Context) call; forwarded to every CrispAPI request,
    // notification cancellation and SDK reset.
    private final Context appContext;
    // Created lazily by getInstance(Context); getInstance() returns null until that has happened,
    // which onApplicationCreated ensures at startup.
    private static CrispStore store;
    // Handed to CrispSocket.getInstance when the socket is created in onConnectEndpointsIssued;
    // the handlers its callbacks reach move repository work onto the database thread themselves
    // rather than relying on the calling thread.
    private final CrispSocket.SocketListener socketListener = new CrispSocket.SocketListener() {
        @Override
        public void onEvent(InboundEvent event) {
            // Dispatches on the wire event name and casts to the event class that name is expected
            // to carry; a name not listed here falls out of the switch and is dropped without
            // notice. A new socket event needs both a case here and a handler.
            switch (event.getEventName()) {
                case "media:animation:listed":
                    onMediaAnimationListed((MediaAnimationListedEvent) event);
                    break;
                case "session:update_availability":
                    onSessionAvailabilityChanged((SessionAvailabilityUpdateEvent) event);
                    break;
                // Opened and closed events share one handler; the boolean tells it whether the
                // operator now has the session open, and both event classes are accepted through
                // their common SessionSetOpenedClosedEvent type.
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
                // message:send is handled with isOperator false, so it can raise the unread
                // counters, whereas message:received below is handled as an operator message and
                // never does.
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
                // Both bucket URL events go to one handler, which compares the event with the
                // single pending upload body and ignores any URL that does not belong to it.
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

        // An upload started while the socket was down is only recorded, not requested; on each
        // connection the pending body, if its URLs are not generated yet, is sent to
        // generateBucketURL so the upload resumes. The body is copied into a local under the lock
        // so the REST task works on the object seen at that moment.
        @Override
        public void onConnect() {
            CrispAPIBucketURLGenerateBody bucketUrlBody = null;
            // Only resume the pending bucket URL request if it was not generated yet
            synchronized (uploadLock) {
                if (currentBucketURLBody != null && !currentBucketURLBody.isGenerated()) {
                    bucketUrlBody = currentBucketURLBody;
                }
            }
            if (bucketUrlBody != null) {
                FirebaseCrashlytics.getInstance().log("SocketThread - onConnect: execute generateBucketURL " + bucketUrlBody.getId());
                // A second final local is needed because bucketUrlBody is reassigned above and so
                // cannot be captured by the lambda.
                CrispAPIBucketURLGenerateBody finalBucketUrlBody = bucketUrlBody;
                runOnRESTThread(() -> {
                    FirebaseCrashlytics.getInstance().log("RESTThread - onConnect: execute generateBucketURL " + finalBucketUrlBody.getId());
                    CrispAPI.generateBucketURL(appContext, finalBucketUrlBody);
                });
            }
            // Posted after any resumed upload has been scheduled, whether or not there was one.
            EventBus.getDefault().post(new SocketConnectedEvent());
        }

        @Override
        public void onDisconnect() {
            EventBus.getDefault().post(new SocketDisconnectedEvent());
        }

        // Builds a reason with code -3 and routes it through the usual error handling; the session
        // is cleared only if that code equals CrispAPIReason.INVALID_SESSION_CODE.
        @Override
        public void onConnectError() {
            onAuthenticatedError(new CrispAPIReason(-3));
        }
    };

    // Set to false by the first getHelpdeskArticles task, which clears the article repository once
    // per store instance before any article is read.
    private boolean firstHelpdeskArticlesQuery = true;
    // Page number of the conversation list: getConversations sets it to 1, getNextConversations
    // adds one, and onConversationsListed reads it to choose between the first-page and next-page
    // callback.
    private int conversationsPage;
    // Page of the visited-pages list for one conversation, driven the same way by
    // getConversationPages, getNextConversationPages and onConversationPagesListed.
    private int conversationPagesPage;
    // Suggested segment and suggested data pages restart at 1 per download and advance while the
    // server reports the list incomplete; page 1 replaces the cached list and later pages append
    // to it.
    private int conversationsSuggestedSegmentsPage;
    private int conversationsSuggestedDataPage;
    // Same replace-on-first-page rule for helpdesk locales.
    private int helpdeskLocalesPage;
    // Starts at 1 and is reset to 1 by getConversationFilters; both the local page read and the
    // REST request use its value.
    private int filtersPage = 1;
    // Batch number of the shortcut download; while it is 1, onShortcutsListed clears the website's
    // stored shortcuts before inserting.
    private int shortcutsPage;
    // Visitor list page; when onVisitorsListed sees 1 it clears the website's stored visitors
    // first.
    private int visitorsPage;
    // Cursor of the message list: null means the first load and selects onMessagesListed, any
    // timestamp selects onPreviousMessagesListed, and the same value goes to the repository query
    // and the REST request.
    private Long messagesPage;
    // Listener for the message that is sent once an UPLOAD-namespace attachment finishes
    // uploading; set only by uploadAttachment.
    private MessageSendListener currentMessageSendListener;
    // Guards currentBucketURLBody and the three current listener fields, which together describe
    // the one upload in flight and are set and cleared as a group.
    private final Object uploadLock = new Object();
    private BucketURLListener currentBucketURLListener;
    // Non-null from the moment an upload is accepted until it succeeds or fails; isUploading tests
    // only this field.
    private CrispAPIBucketURLGenerateBody currentBucketURLBody;
    // Translation requests waiting for a socket result, keyed by the id of the
    // CrispAPITranslateBody sent; an entry is removed once its result or error has been handled.
    private HashMap<String, PendingTranslation> pendingTranslations = new HashMap<>();
    // Listener told about the profile update that follows an AVATAR-namespace upload; set only by
    // uploadAvatar.
    private UserProfileUpdateListener currentUserProfileUpdateListener;

    private CrispStore(Context context) {
        appContext = context;
    }

    // The first call decides the Context kept for the life of the process; later calls return the
    // existing instance and ignore their argument.
    public static CrispStore getInstance(Context context) {
        if (store == null) store = new CrispStore(context);
        return store;
    }

    public static CrispStore getInstance() {
        return store;
    }

    // Startup sequence: create the store, tag crash reports, prune the database once per day on
    // the database thread, configure the SDK on the socket thread, reset the opened conversation,
    // upgrade old preferences, create notification channels, load map settings and finally make
    // sure an authorization header exists.
    public static void onApplicationCreated(Context context) {
        // Must come first because the authorization header step at the end calls getInstance()
        // without a Context.
        getInstance(context); // Pre-cache
        // Report environment
        FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();
        firebaseCrashlytics.setCustomKey("DEBUG", false);
        firebaseCrashlytics.setCustomKey("INSTALLER", PackageManagerUtils.getInstaller(context));
        AmplitudeWrapper.getInstance(context); // Cache amplitude instance
        CrispPreferences crispPreferences = CrispPreferences.getInstance(context);
        runOnDbThread(() -> {
            CrispDatabase database = CrispDatabase.getInstance(context);
            // Runs the cleanup only when the last recorded clear is not today, so at most once per
            // calendar day; the timestamp is written after the cleanup, so an interrupted cleanup
            // is repeated on the next start.
            if (!DateUtils.isToday(crispPreferences.getLatestStoreClear())) {
                // Size is logged before and after removal so the effect of the pruning shows up in
                // the logs.
                database.logSize();
                // Remove old elements
                database.removeOutdatedElements();
                database.logSize();
                // Files are cleared in the same daily pass as the database pruning.
                EnvironmentUtils.clearFiles(context);
                // Update the latest clear timer
                crispPreferences.setLatestStoreClear();
            }
        });
        firebaseCrashlytics.log("MAIN - onApplicationCreated - configureSDK");
        configureSDK(context);
        // No conversation can be open when the process starts, so any flag left by an earlier run
        // is reset.
        crispPreferences.setConversationOpened(null); // Close any opened conversation
        CrispPreferencesV1.getInstance(context); // Upgrade v1 preferences
        CrispNotificationService.createNotificationChannels(context);
        // Load map configuration preferences
        Configuration.getInstance().load(context, PreferenceManager.getDefaultSharedPreferences(context));
        // getSession resolves on the UI thread, so the header is generated there but written back
        // on the database thread; nothing is written when no session exists.
        if (crispPreferences.getAuthorizationHeader() == null) {
            // If authorization header was never generated, do it now
            getInstance().getSession((session) -> {
                if (session != null) {
                    runOnDbThread(() -> crispPreferences.setAuthorizationHeader(session.generateAuthorizationHeader()));
                }
            });
        }
    }

    // Reconnects only when a socket was already created by onConnectEndpointsIssued; before the
    // first connectSocket this does nothing.
    public static void onApplicationStarted() {
        runOnSocketThread(() -> {
            CrispSocket crispSocket = CrispSocket.getInstance();
            if (crispSocket != null) {
                crispSocket.connect();
            }
        });
    }

    // The disconnect is queued on the socket thread and the database close on the database thread,
    // after every database task already submitted.
    public static void onApplicationStopped() {
        runOnSocketThread(() -> {
            CrispSocket crispSocket = CrispSocket.getInstance();
            if (crispSocket != null) {
                crispSocket.disconnect();
            }
        });
        runOnDbThread(() -> CrispDatabase.getInstance().close());
    }

    private static void configureSDK(Context context) {
        configureSDK(context, null);
    }

    // Configuration runs on the socket thread; the optional runnable is posted to the UI thread
    // only after Crisp.configure returns, so it can rely on the SDK being configured.
    public static void configureSDK(Context context, Runnable runnable) {
        runOnSocketThread(() -> {
            Crisp.configure(context, CRISP_WEBSITE_ID);
            if (runnable != null) {
                runOnUIThread(runnable);
            }
        });
    }

    // First step of socket setup: fetch the website's connect endpoints on the REST pool, whose
    // answer arrives through onConnectEndpointsIssued or onConnectEndpointsError.
    public final void connectSocket(CrispAPIWebsiteData website) {
        runOnRESTThread(() -> getConnectEndpoints(website));
    }

    private void getConnectEndpoints(CrispAPIWebsiteData website) {
        CrispAPI.connectEndpoints(appContext, website);
    }

    // The socket URL is written onto the website object before it is stored, and the socket is
    // created only when that insert succeeds and a session is stored; otherwise no connection is
    // attempted and no error is reported.
    public final void onConnectEndpointsIssued(CrispAPIWebsiteData website, CrispAPIWebsiteConnectEndpointsData endpoints) {
        website.setSocketURL(endpoints);
        runOnDbThread(() -> {
            if (CrispWebsiteRepository.insert(website)) {
                CrispAPILoginData session = CrispSessionRepository.get();
                if (session != null) {
                    runOnSocketThread(() -> {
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

    // Only a website already in the repository gets the new count; a count for an unknown website
    // is dropped.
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

    // The website and session ids are attached to crash reports on the socket callback thread
    // before the database work, so a later crash carries the last session whose availability
    // changed.
    private void onSessionAvailabilityChanged(SessionAvailabilityUpdateEvent event) {
        String websiteId = event.getWebsiteId();
        String sessionId = event.getSessionId();
        FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();
        firebaseCrashlytics.setCustomKey("website_id", websiteId);
        firebaseCrashlytics.setCustomKey("session_id", sessionId);
        runOnDbThread(() -> {
            // Events for conversations not stored locally are ignored; the conversation is saved
            // and announced only when the insert succeeds.
            CrispAPIConversationData conversation = CrispConversationRepository.get(websiteId, sessionId);
            if (conversation != null) {
                conversation.updateAvailability(event.getAvailability());
                if (CrispConversationRepository.insert(conversation)) {
                    EventBus.getDefault().post(new ConversationUpdatedEvent(ConversationUpdatedEvent.Target.AVAILABILITY, conversation));
                }
            }
        });
    }

    // Uses create false so an unknown session is fetched but never created; the listener can run
    // for a locally cached copy and again for the REST result, so ConversationInitiatedEvent may
    // be posted twice.
    private void onSessionInitiated(SessionInitiatedEvent event) {
        getConversation(event.getWebsiteId(), event.getSessionId(), false, new ConversationListener() {
            @Override
            public void onConversationResolved(CrispAPIConversationData conversation) {
                EventBus.getDefault().post(new ConversationInitiatedEvent(conversation));
            }

            // Failures are dropped and the initiation is not announced.
            @Override
            public void onConversationError(CrispAPIConversationReason reason) {
            }
        });
    }

    // The conversation and the visitor entry for the session are updated independently, so either
    // can be absent without blocking the other.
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

    // Notifications are cancelled only when the visitor becomes blocked, and only after the
    // conversation was saved; unblocking leaves them alone.
    private void onSessionBlockedSet(SessionSetBlockedEvent event) {
        runOnDbThread(() -> {
            String sessionId = event.getSessionId();
            CrispAPIConversationData conversation = CrispConversationRepository.get(event.getWebsiteId(), sessionId);
            if (conversation != null) {
                boolean isBlocked = event.isBlocked();
                conversation.setVisitorBlocked(isBlocked);
                if (CrispConversationRepository.insert(conversation)) {
                    EventBus.getDefault().post(new ConversationUpdatedEvent(ConversationUpdatedEvent.Target.BLOCKED, conversation));
                    if (isBlocked) {
                        // Since the visitor is blocked, remove any notification pending
                        CrispNotificationService.cancelNotificationForSessions(appContext, Collections.singletonList(sessionId));
                    }
                }
            }
        });
    }

    // The event's whole JsonObject is handed to setVisitorData on the stored conversation and
    // announced with Target.DATA.
    private void onSessionDataSet(SessionSetDataEvent event) {
        JsonObject data = event.getData();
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

    // Receives the result of updateUserProfile and of the profile update that follows an avatar
    // upload.
    public interface UserProfileUpdateListener {

        void onUserProfileUpdated(CrispAPIUserProfileData profile);

        void onUserProfileUpdateError(CrispAPIUserProfileUpdateReason reason);
    }

    // Shared by getConversation and its REST callbacks; onConversationResolved may be called more
    // than once for one request, first with the cached copy.
    public interface ConversationListener {
        void onConversationResolved(CrispAPIConversationData conversation);

        void onConversationError(CrispAPIConversationReason reason);
    }

    /**
     * previousFingerprint is passed with onMessageSent because the stored message can be given a new
     * fingerprint once sent: it holds the old one, or null when the fingerprint did not change. The
     * error callback passes the same value, or null when the send failed before that point.
     */
    public interface MessageSendListener {
        /**
         * Called once the message is saved locally, before the REST send starts.
         */
        void onMessageStored(CrispAPIMessageData message);

        void onMessageSent(CrispAPIMessageData message, Long previousFingerprint);

        void onMessageSentError(CrispAPIMessageData message, Long previousFingerprint, CrispAPIMessageSendReason reason);
    }

    // Outcome of one accepted attachment or avatar upload; with no listener registered the same
    // outcome is posted on the EventBus instead.
    public interface BucketURLListener {
        void onBucketURLSuccess();

        void onBucketURLError(BucketURLError error);

        /**
         * SERVER comes from a generation error whose code is not -1 or from a connection error
         * during upload, UNSUPPORTED from code -1 or an unsupported event, LIMIT_EXCEEDED from an
         * oversized file and RETRIEVE from any other upload error; LAUNCH is not produced by this
         * class.
         */
        enum BucketURLError {LAUNCH, RETRIEVE, UNSUPPORTED, LIMIT_EXCEEDED, SERVER}
    }


    // Conversations

    private void onSessionEmailSet(SessionSetEmailEvent payload) {
        // Email changes are applied only to a stored conversation and announced with Target.EMAIL.
        runOnDbThread(() -> {
            CrispAPIConversationData conversation = CrispConversationRepository.get(payload.getWebsiteId(), payload.getSessionId());
            if (conversation == null) return;

            conversation.setVisitorEmail(payload.getEmail());
            if (CrispConversationRepository.insert(conversation))
                EventBus.getDefault().post(new ConversationUpdatedEvent(ConversationUpdatedEvent.Target.EMAIL, conversation));
        });
    }

    // The event's mentions are passed to addMentions on the stored conversation and announced with
    // Target.MENTIONS.
    private void onSessionMentionsSet(SessionSetMentionsEvent payload) {
        runOnDbThread(() -> {
            CrispAPIConversationData conversation = CrispConversationRepository.get(payload.getWebsiteId(), payload.getSessionId());
            if (conversation == null) return;

            conversation.addMentions(payload.getMentions());
            if (CrispConversationRepository.insert(conversation))
                EventBus.getDefault().post(new ConversationUpdatedEvent(ConversationUpdatedEvent.Target.MENTIONS, conversation));
        });
    }

    // The routing id from the event becomes the conversation's assigned operator, announced with
    // Target.ASSIGNED.
    private void onSessionRoutingSet(SessionSetRoutingEvent payload) {
        runOnDbThread(() -> {
            CrispAPIConversationData conversation = CrispConversationRepository.get(payload.getWebsiteId(), payload.getSessionId());
            if (conversation == null) return;

            conversation.setAssignedOperator(payload.getRoutingId());
            if (CrispConversationRepository.insert(conversation))
                EventBus.getDefault().post(new ConversationUpdatedEvent(ConversationUpdatedEvent.Target.ASSIGNED, conversation));
        });
    }

    private void onSessionPhoneSet(SessionSetPhoneEvent payload) {
        runOnDbThread(() -> {
            CrispAPIConversationData conversation = CrispConversationRepository.get(payload.getWebsiteId(), payload.getSessionId());
            if (conversation == null) return;

            conversation.setVisitorPhone(payload.getPhone());
            if (CrispConversationRepository.insert(conversation))
                EventBus.getDefault().post(new ConversationUpdatedEvent(ConversationUpdatedEvent.Target.PHONE, conversation));
        });
    }

    // Like the avatar handler, updates both the conversation and the visitor entry for the
    // session; the ids are read before the task so the lambda captures plain values.
    private void onSessionNicknameSet(SessionSetNicknameEvent payload) {
        final String sessionId = payload.getSessionId();
        final String nickname = payload.getNickname();

        runOnDbThread(() -> {
            CrispAPIConversationData conversation = CrispConversationRepository.get(payload.getWebsiteId(), sessionId);
            if (conversation != null) {
                conversation.setVisitorNickname(nickname);
                if (CrispConversationRepository.insert(conversation))
                    EventBus.getDefault().post(new ConversationUpdatedEvent(ConversationUpdatedEvent.Target.NICKNAME, conversation));
            }

            CrispAPIVisitorData visitor = CrispVisitorRepository.get(sessionId);
            if (visitor != null) {
                visitor.setNickname(nickname);
                if (CrispVisitorRepository.insert(visitor))
                    EventBus.getDefault().post(new VisitorUpdatedEvent(visitor));
            }
        });
    }

    // Hands the event's participant list to the stored conversation and announces it with
    // Target.PARTICIPANTS.
    private void onSessionParticipantsSet(SessionSetParticipantsEvent payload) {
        runOnDbThread(() -> {
            CrispAPIConversationData conversation = CrispConversationRepository.get(payload.getWebsiteId(), payload.getSessionId());
            if (conversation == null) return;

            conversation.setParticipants(payload.getParticipants());
            if (CrispConversationRepository.insert(conversation))
                EventBus.getDefault().post(new ConversationUpdatedEvent(ConversationUpdatedEvent.Target.PARTICIPANTS, conversation));
        });
    }

    // Segments are stored on the conversation and announced with Target.SEGMENTS.
    private void onSessionSegmentsSet(SessionSetSegmentsEvent payload) {
        runOnDbThread(() -> {
            CrispAPIConversationData conversation = CrispConversationRepository.get(payload.getWebsiteId(), payload.getSessionId());
            if (conversation == null) return;

            conversation.setConversationSegments(payload.getSegments());
            if (CrispConversationRepository.insert(conversation))
                EventBus.getDefault().post(new ConversationUpdatedEvent(ConversationUpdatedEvent.Target.SEGMENTS, conversation));
        });
    }

    // A state change for an unknown session triggers a fetch without create and an added event,
    // and the event's state is not applied to the fetched copy.
    private void onSessionStateSet(SessionSetStateEvent payload) {
        final String websiteId = payload.getWebsiteId();
        final String sessionId = payload.getSessionId();

        runOnDbThread(() -> {
            CrispAPIConversationData conversation = CrispConversationRepository.get(websiteId, sessionId);

            if (conversation == null) {
                // Conversation is missing locally, fetch it and announce it as added
                getConversation(websiteId, sessionId, false, new ConversationListener() {
                    @Override public void onConversationResolved(CrispAPIConversationData data) {
                        EventBus.getDefault().post(new ConversationAddedEvent(data));
                    }

                    @Override public void onConversationError(CrispAPIConversationReason reason) {}
                });
                return;
            }

            // On resolve, the operator unread count is read before updateState and subtracted from
            // the global counter: a conversation with 4 unread posts an increment of -4, one with
            // 0 posts nothing. The decrement is posted even if the insert below fails.
            if (payload.getState() == CrispAPIConversationData.State.RESOLVED)
                onUnreadCountUpdated(-conversation.getUnreadForOperator());

            conversation.updateState(payload.getState());
            if (CrispConversationRepository.insert(conversation))
                EventBus.getDefault().post(new ConversationUpdatedEvent(conversation));
        });
    }

    // Geolocation is written to both the conversation and the visitor entry; each is saved and
    // announced on its own.
    private void onSessionGeolocationSynced(SessionSyncGeolocationEvent payload) {
        final String sessionId = payload.getSessionId();
        final CrispAPIGeolocationData geolocation = payload.getGeolocation();

        runOnDbThread(() -> {
            CrispAPIConversationData conversation = CrispConversationRepository.get(payload.getWebsiteId(), sessionId);
            if (conversation != null) {
                conversation.setVisitorGeolocation(geolocation);
                if (CrispConversationRepository.insert(conversation))
                    EventBus.getDefault().post(new ConversationUpdatedEvent(ConversationUpdatedEvent.Target.GEOLOCATION, conversation));
            }

            CrispAPIVisitorData visitor = CrispVisitorRepository.get(sessionId);
            if (visitor != null) {
                visitor.setGeolocation(geolocation);
                if (CrispVisitorRepository.insert(visitor))
                    EventBus.getDefault().post(new VisitorUpdatedEvent(visitor));
            }
        });
    }

    private void onSessionLocalesSynced(SessionSyncLocalesEvent payload) {
        runOnDbThread(() -> {
            CrispAPIConversationData conversation = CrispConversationRepository.get(payload.getWebsiteId(), payload.getSessionId());
            if (conversation == null) return;

            conversation.setVisitorLocales(payload.getLocales());
            if (CrispConversationRepository.insert(conversation))
                EventBus.getDefault().post(new ConversationUpdatedEvent(ConversationUpdatedEvent.Target.LOCALES, conversation));
        });
    }

    // System details are stored and announced with Target.SYSTEM.
    private void onSessionSystemSynced(SessionSyncSystemEvent payload) {
        runOnDbThread(() -> {
            CrispAPIConversationData conversation = CrispConversationRepository.get(payload.getWebsiteId(), payload.getSessionId());
            if (conversation == null) return;

            conversation.setVisitorSystem(payload.getSystem());
            if (CrispConversationRepository.insert(conversation))
                EventBus.getDefault().post(new ConversationUpdatedEvent(ConversationUpdatedEvent.Target.SYSTEM, conversation));
        });
    }

    // The timezone offset is stored and announced with Target.SYSTEM too, so subscribers filtering
    // on SYSTEM also see timezone changes.
    private void onSessionTimezoneSynced(SessionSyncTimezoneEvent payload) {
        runOnDbThread(() -> {
            CrispAPIConversationData conversation = CrispConversationRepository.get(payload.getWebsiteId(), payload.getSessionId());
            if (conversation == null) return;

            conversation.setVisitorTimezone(payload.getTimezoneOffset());
            if (CrispConversationRepository.insert(conversation))
                EventBus.getDefault().post(new ConversationUpdatedEvent(ConversationUpdatedEvent.Target.SYSTEM, conversation));
        });
    }

    // Sorts the event's pages in place on the socket thread, then merges them into the
    // conversation and updates or creates the visitor entry.
    private void onSessionPagesSynced(SessionSyncPagesEvent payload) {
        final String sessionId = payload.getSessionId();
        final List<CrispAPIConversationPage> pages = payload.getPages();
        CrispAPIConversationPage.sort(pages);

        runOnDbThread(() -> {
            CrispAPIConversationData conversation = CrispConversationRepository.get(payload.getWebsiteId(), sessionId);
            if (conversation != null) {
                conversation.addPages(pages);
                if (CrispConversationRepository.insert(conversation)) {
                    EventBus.getDefault().post(new ConversationUpdatedEvent(ConversationUpdatedEvent.Target.PAGES, conversation));
                    // Two events are posted: a conversation update with Target.PAGES and a
                    // ConversationPagesSyncedEvent carrying the pages just received.
                    EventBus.getDefault().post(new ConversationPagesSyncedEvent(conversation, pages));
                }
            }

            CrispAPIVisitorData visitor = CrispVisitorRepository.get(sessionId);
            if (visitor != null) {
                // The visitor's last page is the first element after sorting, so the event must
                // carry at least one page; an empty list would throw inside the database task.
                CrispAPIConversationPage page = pages.get(0);
                visitor.setLastPage(page.getPageTitle(), page.getPageURL());
                if (CrispVisitorRepository.insert(visitor))
                    EventBus.getDefault().post(new VisitorUpdatedEvent(visitor));
            } else if (conversation != null) {
                // When the session has a conversation but no visitor entry, one is built from the
                // conversation and announced as added.
                CrispAPIVisitorData visitorConversation = CrispAPIVisitorData.fromConversation(conversation, true);
                if (CrispVisitorRepository.insert(visitorConversation))
                    EventBus.getDefault().post(new VisitorAddedEvent(visitorConversation));
            }
        });
    }

    // The operator who opened or closed the session is looked up locally; an unknown operator is
    // fetched first, and its listener moves back onto the database thread because operator
    // callbacks are delivered on the UI thread.
    private void onSessionOpenStateChanged(SessionSetOpenedClosedEvent payload, boolean opened) {
        final String websiteId = payload.getWebsiteId();
        final String sessionId = payload.getSessionId();
        final String operatorId = payload.getOperatorId();

        runOnDbThread(() -> {
            CrispAPIOperatorData operator = CrispOperatorRepository.get(operatorId);

            if (operator != null)
                onOperatorOpenedConversationChanged(operator, sessionId, websiteId, opened);
            else
                getOperator(websiteId, operatorId, new OperatorListener() {
                    @Override
                    public void onOperatorResolved(CrispAPIOperatorData data) {
                        runOnDbThread(() -> onOperatorOpenedConversationChanged(data, sessionId, websiteId, opened));
                    }

                    // If the operator cannot be resolved the open state change is dropped.
                    @Override
                    public void onOperatorError(CrispAPIOperatorReason reason) {
                    }
                });
        });
    }

    // Runs on the database thread. An operator tracks one opened conversation, so opening another
    // replaces the stored id and closing clears it; the previous and the current conversation are
    // both announced so both rows refresh. Example: an operator on A opens B, posting updates for
    // A then B; closing B posts B twice.
    private void onOperatorOpenedConversationChanged(CrispAPIOperatorData operator,
                                                     String sessionId,
                                                     String websiteId,
                                                     boolean isOpen) {
        final String previousOpenedSessionId = operator.getOpenedConversation();
        final String openedSessionId = isOpen ? sessionId : null;

        operator.setOpenedConversation(openedSessionId);
        if (CrispOperatorRepository.insert(operator)) {
            // Send update for previously opened conversation if any
            if (previousOpenedSessionId != null) {
                CrispAPIConversationData conversation = CrispConversationRepository.get(websiteId, previousOpenedSessionId);
                if (conversation != null)
                    EventBus.getDefault().post(new ConversationUpdatedEvent(conversation));
            }
            CrispAPIConversationData conversation = CrispConversationRepository.get(websiteId, sessionId);
            if (conversation != null) {
                EventBus.getDefault().post(new ConversationUpdatedEvent(conversation));
            }
        }
    }

    // Order after a successful removal: announce it, subtract its unread count from the global
    // counter, delete its messages and cancel its notifications. Nothing happens when the session
    // is not stored.
    private void onSessionRemoved(SessionRemovedEvent payload) {
        final String websiteId = payload.getWebsiteId();
        final String sessionId = payload.getSessionId();

        runOnDbThread(() -> {
            CrispAPIConversationData conversation = CrispConversationRepository.get(websiteId, sessionId);
            if (conversation == null) return;

            if (CrispConversationRepository.remove(conversation)) {
                EventBus.getDefault().post(new ConversationRemovedEvent(conversation));
                onUnreadCountUpdated(-conversation.getUnreadForOperator());
                CrispMessageRepository.remove(websiteId, sessionId);

                // Cancel all message notifications related to this session
                CrispNotificationService.cancelNotificationForSessions(appContext, Collections.singletonList(sessionId));
            }
        });
    }

    // Verification flag stored and announced with Target.VERIFY.
    private void onSessionVerified(SessionVerifyUpdateEvent payload) {
        runOnDbThread(() -> {
            CrispAPIConversationData conversation = CrispConversationRepository.get(payload.getWebsiteId(), payload.getSessionId());
            if (conversation == null) return;

            conversation.setVerified(payload.isVerified());
            if (CrispConversationRepository.insert(conversation))
                EventBus.getDefault().post(new ConversationUpdatedEvent(ConversationUpdatedEvent.Target.VERIFY, conversation));
        });
    }

    // People

    private void onPeopleProfileUpdated(PeopleProfileUpdatedEvent payload) {
        // The stored profile takes the event's profile through update, whose int result is passed
        // on to subscribers; the bus event class is written fully qualified because the inbound
        // event with the same simple name is imported.
        runOnDbThread(() -> {
            CrispAPIPeopleProfileData peopleProfile = CrispPeopleProfileRepository.get(payload.getPeopleId());
            if (peopleProfile == null) return;

            final int updatedProperties = peopleProfile.update(payload.getProfile());
            if (CrispPeopleProfileRepository.insert(peopleProfile))
                EventBus.getDefault().post(new im.crisp.app.network.bus.PeopleProfileUpdatedEvent(peopleProfile, updatedProperties));
        });
    }

    // Binds the session's conversation to a people id and announces it with Target.PEOPLE.
    private void onPeopleBoundToSession(PeopleBindSessionEvent payload) {
        runOnDbThread(() -> {
            CrispAPIConversationData conversation = CrispConversationRepository.get(payload.getWebsiteId(), payload.getSessionId());
            if (conversation == null) return;

            conversation.setPeopleId(payload.getPeopleId());
            if (CrispConversationRepository.insert(conversation))
                EventBus.getDefault().post(new ConversationUpdatedEvent(ConversationUpdatedEvent.Target.PEOPLE, conversation));
        });
    }

    // Messages

    private void onVisitorMessageReceived(CrispAPIMessageData message) {
        // Both message entry points hop to the database thread because onMessageReceived reads and
        // writes repositories directly; the flag tells it whether the sender is an operator.
        runOnDbThread(() -> onMessageReceived(message, false));
    }

    private void onOperatorMessageReceived(CrispAPIMessageData message) {
        runOnDbThread(() -> onMessageReceived(message, true));
    }

    // Decides whether an operator message came from the logged-in user by comparing user ids;
    // visitor messages are never self, and a null user id or absent session gives false.
    private void onMessageReceived(CrispAPIMessageData message, boolean isOperator) {
        boolean isSelf = false;
        if (isOperator) {
            CrispAPILoginData user = CrispSessionRepository.get();
            final String selfUserId = user != null ? user.getUserId() : null;
            final String userId = message.getUserId();
            isSelf = userId != null && userId.equals(selfUserId);
        }

        final String websiteId = message.getWebsiteId();
        final String sessionId = message.getSessionId();

        CrispAPIConversationData conversation = CrispConversationRepository.get(websiteId, sessionId);
        // For an unknown session the conversation is fetched without create and announced as
        // added, a visitor message adds one to the global unread counter, and only then is the
        // message stored; the conversation's last message and counters are not touched on this
        // path.
        if (conversation == null) {
            final boolean finalIsOperator = isOperator;

            // Conversation is missing locally, fetch it, announce it as added, then store the message
            getConversation(websiteId, sessionId, false, new ConversationListener() {
                @Override
                public void onConversationResolved(CrispAPIConversationData data) {
                    EventBus.getDefault().post(new ConversationAddedEvent(data));

                    if (!finalIsOperator) {
                        onUnreadCountUpdated(1);
                    }

                    // Insert the message in the local database
                    runOnDbThread(() -> CrispMessageRepository.insert(message));
                }

                @Override public void onConversationError(CrispAPIConversationReason reason) {}
            });

            return;
        }

        // Everything below depends on the insert: when it returns false no counter changes and no
        // event is posted.
        if (CrispMessageRepository.insert(message)) {
            // The flag passed is true for visitor messages.
            conversation.onMessageReceived(!isOperator);

            // A null preview leaves the last message text as it was.
            String previewText = message.getContent().getPreviewText();
            if (previewText != null) conversation.setLastMessage(previewText);
            if (CrispConversationRepository.insert(conversation))
                EventBus.getDefault().post(new ConversationUpdatedEvent(conversation));

            // A message from the logged-in operator is posted as a bus MessageUpdatedEvent rather
            // than MessageAddedEvent.
            EventBus.getDefault().post(isSelf
                    ? new im.crisp.app.network.bus.message.MessageUpdatedEvent(message)
                    : new MessageAddedEvent(message));
            // Only visitor messages raise the global unread counter, by exactly one each.
            if (!isOperator) onUnreadCountUpdated(1);
        }
    }

    // Applies a socket edit to a stored message found by fingerprint. A generic update carries
    // just a string that is written into existing note or text content; any other update replaces
    // the content only when both have the same class. Example: text plus generic "hello" becomes
    // text "hello"; text plus a note update is ignored, yet the message is still saved and
    // announced.
    private void onMessageUpdated(MessageUpdatedEvent payload) {
        final long fingerPrint = payload.getFingerprint();
        final CrispAPIMessageContent updateContent = payload.getContent();
        runOnDbThread(() -> {
            CrispAPIMessageData message = CrispMessageRepository.getMessage(fingerPrint);
            if (message == null) return;

            CrispAPIMessageContent existingContent = message.getContent();

            // A generic content update carries only the inner value, applied to note or text content
            if (updateContent instanceof CrispAPIMessageGenericContent) {
                final String messageValue = ((CrispAPIMessageGenericContent) updateContent).getContent();
                if (existingContent instanceof CrispAPIMessageNoteContent) {
                    ((CrispAPIMessageNoteContent) existingContent).setNote(messageValue);
                } else if (existingContent instanceof CrispAPIMessageTextContent) {
                    ((CrispAPIMessageTextContent) existingContent).setText(messageValue);
                }
            } else {
                // Content is only replaced when its class matches the existing one
                if (updateContent.getClass().equals(existingContent.getClass())) message.setContent(updateContent);
            }

            // Update the message in the local database
            if (CrispMessageRepository.update(message))
                EventBus.getDefault().post(new im.crisp.app.network.bus.message.MessageUpdatedEvent(message));
        });
    }

    // Compose state from the visitor is applied to the stored conversation and announced without a
    // target.
    private void onVisitorMessageCompose(MessageComposeSendEvent payload) {
        runOnDbThread(() -> {
            CrispAPIConversationData conversation = CrispConversationRepository.get(payload.getWebsiteId(), payload.getSessionId());
            if (conversation == null) return;

            conversation.updateVisitorCompose(payload.toVisitor());
            if (CrispConversationRepository.insert(conversation))
                EventBus.getDefault().post(new ConversationUpdatedEvent(conversation));
        });
    }

    private void onOperatorMessageCompose(MessageComposeReceiveEvent payload) {
        runOnDbThread(() -> {
            CrispAPIConversationData conversation = CrispConversationRepository.get(payload.getWebsiteId(), payload.getSessionId());
            if (conversation == null) return;
            // When updateOperatorCompose returns false the conversation is neither saved nor
            // announced.
            if (!conversation.updateOperatorCompose(payload.toOperator())) return;
            if (CrispConversationRepository.insert(conversation))
                EventBus.getDefault().post(new ConversationUpdatedEvent(conversation));
        });
    }

  // Called on the UI thread with the stored session, or with null when neither current nor legacy
  // storage has one.
  public interface SessionListener {
    void onSessionResolved(CrispAPILoginData data);
  }

  public interface RecoverListener {
    void onEmailSent();

    void onRecoverError(CrispAPIRecoverReason reason);
  }

  // Two-factor and confirmation outcomes arrive as separate callbacks; only onSessionCreated means
  // a session was saved.
  public interface LoginListener {
    void onSessionCreated(@NonNull CrispAPILoginData data);

    void onTokenRequired();

    void onConfirmRequired();

    void onLoginError(CrispAPILoginReason reason);
  }

  public interface LogoutListener {
    void onSessionDeleted();

    void onLogoutError(CrispAPILogoutReason reason);
  }

  public interface UserAccountDeleteListener {
    void onUserAccountDeleted();

    void onUserAccountDeleteError(CrispAPIUserAccountDeleteReason reason);
  }

  public interface UserProfileListener {
    void onUserProfileResolved(@NonNull CrispAPIUserProfileData data);

    void onUserProfileError(CrispAPIUserProfileReason reason);
  }

  public interface UserScheduleListener {
    void onUserScheduleResolved(@NonNull CrispAPIScheduleData data);

    void onUserScheduleError(CrispAPIScheduleGetReason reason);
  }

  public interface UserScheduleUpdateListener {
    void onUserScheduleUpdated(@NonNull CrispAPIScheduleData data);

    void onUserScheduleUpdateError(CrispAPIScheduleUpdateReason reason);
  }

  public interface UserTokenListener {
    void onUserTokenResolved(@NonNull CrispAPIUserProfileData data);

    void onUserTokenError(CrispAPIUserTokenReason reason);
  }

  // Applies read receipts sent by the visitor. An unknown session is only fetched and announced,
  // without applying the receipts. For a stored one the listed messages are marked read with the
  // event's origin, saved and announced, and the conversation's read state is updated.
  private void onMessagesReadByVisitor(@NonNull MessageAcknowledgeReadReceivedEvent event) {
    final String websiteId = event.getWebsiteId();
    final String sessionId = event.getSessionId();
    // Raw list of fingerprints from the event; its size, not the number of messages found, is what
    // onMessagesRead receives.
    final List fingerprints = event.getFingerprints();
    final CrispAPIMessageChannel origin = event.getOrigin();

    runOnDbThread(
        () -> {
          CrispAPIConversationData conversation =
              CrispConversationRepository.get(websiteId, sessionId);
          if (conversation == null) {
            getConversation(
                websiteId,
                sessionId,
                false,
                new ConversationListener() {
                  @Override
                  public void onConversationResolved(@NonNull CrispAPIConversationData data) {
                    EventBus.getDefault().post(new ConversationAddedEvent(data));
                  }

                  @Override
                  public void onConversationError(CrispAPIConversationReason reason) {}
                });

          } else {
            // Fetch affected messages from storage
            List<CrispAPIMessageData> messages =
                CrispMessageRepository.getMessages(websiteId, sessionId, fingerprints);

            // No message found?
            if (messages == null) {
              // A null result from the repository stops here without touching the conversation.
              return;
            }

            // Update fetched messages
            for (CrispAPIMessageData message : messages) {
              message.markAsRead(origin);
            }

            // Save messages to storage
            int insertedCount = CrispMessageRepository.insertAll(messages);
            // Save failure?
            if (insertedCount != messages.size()) {
              // If any message failed to save, nothing is announced and the conversation is left
              // unchanged.
              return;
            }

            // Broadcast updated messages in event
            EventBus.getDefault().post(new MessagesUpdatedEvent(websiteId, sessionId, messages));

            // Update conversation last read fingerprint?
            conversation.onMessagesRead(fingerprints.size(), true /* readByVisitor */);
            // All messages of the session are reloaded because the latest message read is computed
            // over the whole conversation, not just the ones in this event.
            messages = CrispMessageRepository.getMessages(websiteId, sessionId);
            if (null != messages) {
              Long latestSeen =
                  CrispAPIMessageData.getLatestMessageReadByVisitor(
                      messages, conversation.getLatestMessageReadByVisitor());
              // The conversation, including the onMessagesRead change above, is saved and
              // announced only when a latest read fingerprint is found.
              if (null != latestSeen) {
                conversation.setLatestMessageReadByVisitor(latestSeen);
                boolean success = CrispConversationRepository.insert(conversation);
                if (success) {
                  EventBus.getDefault().post(new ConversationUpdatedEvent(conversation));
                }
              }
            }
          }
        });
  }

  // Applies read receipts from an operator. For a stored conversation the operator unread count
  // drops by the number of fingerprints, the conversation is saved and announced, the global
  // counter gets the same negative increment and notifications are cancelled once nothing is
  // unread. Example: 3 fingerprints post an increment of -3.
  private void onMessagesReadByOperator(@NonNull MessageAcknowledgeReadSentEvent event) {
    final String websiteId = event.getWebsiteId();
    final String sessionId = event.getSessionId();
    final List fingerprints = event.getFingerprints();

    runOnDbThread(
        () -> {
          CrispAPIConversationData conversation =
              CrispConversationRepository.get(websiteId, sessionId);
          if (conversation == null) {
            getConversation(
                websiteId,
                sessionId,
                false,
                new ConversationListener() {
                  @Override
                  public void onConversationResolved(@NonNull CrispAPIConversationData data) {
                    EventBus.getDefault().post(new ConversationAddedEvent(data));
                    // For a fetched conversation only the notification is handled; counters are
                    // taken from the fetched data as they are.
                    if (data.getUnreadForOperator() <= 0) {
                      CrispNotificationService.cancelNotificationForSessions(
                          appContext, Collections.singletonList(data.getSessionId()));
                    }
                  }

                  @Override
                  public void onConversationError(CrispAPIConversationReason reason) {}
                });

          } else {
            // Update unread counter
            int messagesRead = fingerprints.size();
            conversation.onMessagesRead(messagesRead, false /* readByVisitor */);

            // Save conversation to storage
            boolean insertedCount = CrispConversationRepository.insert(conversation);
            // Save failure?
            if (!insertedCount) {
              // A failed save stops before the global counter and notifications change.
              return;
            }

            // Broadcast updated conversation in event
            EventBus.getDefault().post(new ConversationUpdatedEvent(conversation));

            // Broadcast global unread counter update
            onUnreadCountUpdated(-messagesRead);

            // Cancel Android notifications for the given session
            if (conversation.getUnreadForOperator() <= 0) {
              CrispNotificationService.cancelNotificationForSessions(
                  appContext, Collections.singletonList(sessionId));
            }
          }
        });
  }

  // The message is read before deletion so the bus event can carry it; the event is posted
  // whatever remove returns, and unknown fingerprints are ignored.
  private void onMessageRemoved(@NonNull MessageRemovedEvent event) {
    final long messageFingerprint = event.getFingerprint();

    runOnDbThread(
        () -> {
          CrispAPIMessageData message = CrispMessageRepository.getMessage(messageFingerprint);
          if (message != null) {
            CrispMessageRepository.remove(event.getFingerprint());
            // Fully qualified because the inbound socket event with the same simple name is
            // imported.
            final im.crisp.app.network.bus.message.MessageRemovedEvent messageRemovedEvent =
                new im.crisp.app.network.bus.message.MessageRemovedEvent(message);
            EventBus.getDefault().post(messageRemovedEvent);
          }
        });
  }

  // A known operator gets the new availability and is announced as updated; an unknown one is
  // fetched and announced as added, without the event's availability applied to it.
  private void onOperatorAvailabilityUpdate(
      @NonNull WebsiteUpdateOperatorsAvailabilityEvent event) {
    final String operatorId = event.getOperatorUserId();

    runOnDbThread(
        () -> {
          CrispAPIOperatorData operator = CrispOperatorRepository.get(operatorId);
          if (operator != null) {
            operator.setAvailability(event.getOperatorAvailability());
            boolean success = CrispOperatorRepository.insert(operator);
            if (success) {
              EventBus.getDefault().post(new OperatorUpdatedEvent(operator));
            }

          } else {
            getOperator(
                event.getWebsiteId(),
                operatorId,
                new OperatorListener() {
                  @Override
                  public void onOperatorResolved(@NonNull CrispAPIOperatorData data) {
                    EventBus.getDefault().post(new OperatorAddedEvent(data));
                  }

                  @Override
                  public void onOperatorError(CrispAPIOperatorReason reason) {}
                });
          }
        });
  }

  private void onMediaAnimationListed(@NonNull MediaAnimationListedEvent event) {
    // Wraps the socket results for EventBus subscribers; searchGifs is the request side.
    EventBus.getDefault().post(new GifsListedEvent(event.getResults()));
  }

  // Posts an increment, not a total, so subscribers add it to their own count; zero is skipped so
  // no empty event is sent.
  private void onUnreadCountUpdated(int unreadCountIncrement) {
    if (unreadCountIncrement == 0) {
      return;
    }

    EventBus.getDefault()
        .post(new UnreadCountUpdatedEvent(unreadCountIncrement));
  }

  /**
   * Session
   */

  public final void getSession(@NonNull SessionListener sessionListener) {
    // The listener is called exactly once on the UI thread: with the stored session, or after
    // restoreV1Session with the migrated session or null.
    runOnDbThread(
        () -> {
          // Read session from the new location
          CrispAPILoginData session = CrispSessionRepository.get();
          if (session != null) {
            runOnUIThread(() -> sessionListener.onSessionResolved(session));
          } else {
            restoreV1Session(sessionListener);
          }
        });
  }

  // Runs on the database thread as part of getSession. A legacy session is copied into the current
  // repository; if that insert fails the caller gets null, as though logged out, while the legacy
  // copy remains.
  private void restoreV1Session(@NonNull SessionListener sessionListener) {
    // Read v1 session
    CrispAPILoginData session = CrispPreferencesV1.getInstance().restoreSession();
    if (session != null) {

      // Save session to v2
      boolean success = CrispSessionRepository.insert(session);
      if (success) {
        runOnUIThread(() -> sessionListener.onSessionResolved(session));

      } else {
        runOnUIThread(() -> sessionListener.onSessionResolved(null));
      }

    } else {
      runOnUIThread(() -> sessionListener.onSessionResolved(null));
    }
  }

  // Tears down everything tied to the account. The socket disconnect and SDK chat reset are queued
  // on the socket thread and the database wipe on the database thread, while preferences, REST
  // auth, analytics and the LogoutEvent run at once on the caller's thread, so subscribers can
  // receive LogoutEvent before the database is empty.
  public final void clearSession() {
    // Close socket connection
    runOnSocketThread(
        () -> {
          CrispSocket socket = CrispSocket.getInstance();
          if (socket != null) {
            socket.disconnect(true);
          }

          // Clear native messaging state
          Crisp.resetChatSession(appContext);
        });

    // Clear database
    runOnDbThread(() -> CrispDatabase.getInstance().clear());

    // Clear preferences
    CrispPreferences.getInstance().clear();

    // Clear V1 preferences
    CrispPreferencesV1.getInstance().clear();

    // Clear REST authenticated service
    CrispAPI.clearAuthenticatedService();

    // Reset Amplitude
    AmplitudeWrapper.getInstance().reset();

    // Interact with store subscribers
    EventBus.getDefault().post(new LogoutEvent());
  }

  /**
   * User: recover account
   */

  public final void recover(String email, @NonNull RecoverListener listener) {
    // The answer arrives through onEmailSent or onRecoverError; recovery errors are not passed to
    // onAuthenticatedError.
    runOnRESTThread(() -> CrispAPI.recover(appContext, email, listener));
  }

  public final void onEmailSent(@NonNull RecoverListener listener) {
    runOnUIThread(listener::onEmailSent);
  }

  public final void onRecoverError(CrispAPIRecoverReason reason,
      @NonNull RecoverListener listener) {
    runOnUIThread(() -> listener.onRecoverError(reason));
  }

  /**
   * User: login
   */

  public final void login(String email, String password, @NonNull LoginListener listener) {
    // Shorter overloads default tfaTrust to false and tfaToken to null.
    login(email, password, false, listener);
  }

  public final void login(String email, String password, boolean tfaTrust,
      @NonNull LoginListener listener) {
    login(email, password, tfaTrust, null, listener);
  }

  public final void login(String email, String password, boolean tfaTrust, String tfaToken,
      @NonNull LoginListener listener) {
    runOnRESTThread(() -> CrispAPI.login(appContext, email, password, tfaTrust, tfaToken, listener));
  }

  // A successful server login is reported as a login error with code 0 when the session cannot be
  // saved, so the listener never gets onSessionCreated without a stored session.
  public final void onSessionCreated(CrispAPILoginData data, LoginListener listener) {
    runOnDbThread(
        () -> {
          if (CrispSessionRepository.insert(data)) {
            runOnUIThread(() -> listener.onSessionCreated(data));
          } else {
            runOnUIThread(() -> listener.onLoginError(new CrispAPILoginReason(0)));
          }
        });
  }

  public final void onTokenRequired(@NonNull LoginListener listener) {
    runOnUIThread(listener::onTokenRequired);
  }

  public final void onConfirmRequired(@NonNull LoginListener listener) {
    runOnUIThread(listener::onConfirmRequired);
  }

  // Login errors go straight to the listener; unlike most errors they are not passed to
  // onAuthenticatedError.
  public final void onLoginError(CrispAPILoginReason reason,
      @NonNull LoginListener listener) {
    runOnUIThread(() -> listener.onLoginError(reason));
  }

  /**
   * Session: logout
   */

  public final void logout(@NonNull LogoutListener listener) {
    // The push token is fetched first; its callback then runs provider removal and logout in one
    // REST task, so removal is requested before logout on the same thread. A null token skips
    // removal.
    FCMModule.getToken(
        (token) ->
            runOnRESTThread(
                () -> {
                  if (token != null) {
                    CrispAPI.removeNotificationProvider(appContext, token);
                  }
                  CrispAPI.logout(appContext, listener);
                }));
  }

  // clearSession is started before the listener is scheduled; its queued database and socket work
  // may still be running when onSessionDeleted is called.
  public final void onSessionDeleted(@NonNull LogoutListener listener) {
    // Clear application state
    clearSession();

    // Interact with caller
    runOnUIThread(listener::onSessionDeleted);
  }

  public final void onLogoutError(CrispAPILogoutReason reason,
      @NonNull LogoutListener listener) {
    // Pattern shared by the error callbacks below: when onAuthenticatedError clears the session it
    // returns true and the caller's listener is not called at all; the LogoutEvent from
    // clearSession is then the only signal.
    boolean isHandled = onAuthenticatedError(reason);
    if (!isHandled) {
      runOnUIThread(() -> listener.onLogoutError(reason));
    }
  }

  /**
   * User: delete account
   */

  public final void deleteAccount(String password, @NonNull UserAccountDeleteListener listener) {
    runOnRESTThread(() -> CrispAPI.deleteAccount(appContext, password, listener));
  }

  public final void onUserAccountDeleted(@NonNull UserAccountDeleteListener listener) {
    runOnUIThread(listener::onUserAccountDeleted);
  }

  public final void onUserAccountDeleteError(CrispAPIUserAccountDeleteReason reason,
      @NonNull UserAccountDeleteListener listener) {
    boolean isHandled = onAuthenticatedError(reason);
    if (!isHandled) {
      runOnUIThread(() -> listener.onUserAccountDeleteError(reason));
    }
  }

  /**
   * User: get profile
   */

  public final void getUserProfile(@NonNull UserProfileListener listener) {
    // Cache first, then network: a stored profile is delivered at once, and a REST fetch follows
    // when there is none or it must be fetched, so the listener can be called twice, cached then
    // fresh.
    runOnDbThread(
        () -> {
          CrispAPIUserProfileData profileData = CrispUserProfileRepository.get();
          if (profileData != null) {
            runOnUIThread(() -> listener.onUserProfileResolved(profileData));
          }

          if (profileData == null || profileData.mustBeFetched()) {
            runOnRESTThread(() -> CrispAPI.userProfile(appContext, listener));
          }
        });
  }

  // The fetch time is stamped on the profile before it is saved, so the stored copy carries it.
  public final void onUserProfileResolved(
      @NonNull CrispAPIUserProfileData data, @NonNull UserProfileListener listener) {
    // Update timestamp
    data.setTimestamp();

    runOnDbThread(
        () -> {
          boolean success = CrispUserProfileRepository.insert(data);
          if (success) {
            runOnUIThread(() -> listener.onUserProfileResolved(data));

          } else {
            // A save failure is reported with code 0 even though the fetch itself succeeded.
            runOnUIThread(() -> listener.onUserProfileError(new CrispAPIUserProfileReason(0)));
          }
        });
  }

  public final void onUserProfileError(CrispAPIUserProfileReason reason,
      @NonNull UserProfileListener listener) {
    boolean isHandled = onAuthenticatedError(reason);
    if (!isHandled) {
      runOnUIThread(() -> listener.onUserProfileError(reason));
    }
  }

  /**
   * User: update profile
   */

  public final void updateUserProfile(CrispAPIUserProfileUpdateBody body,
      @NonNull UserProfileUpdateListener listener) {
    runOnRESTThread(() -> CrispAPI.updateUserProfile(appContext, body, listener));
  }

  // After the server accepted the change, the current profile is loaded, the one field named by
  // the body's target is copied in and the profile is saved again. Because getUserProfile can
  // answer twice, the update can be applied, saved and reported twice.
  public final void onUserProfileUpdated(CrispAPIUserProfileUpdateBody profileUpdate,
      @NonNull UserProfileUpdateListener listener) {
    // Refresh profile
    getUserProfile(
        new UserProfileListener() {
          @Override
          public void onUserProfileResolved(@NonNull CrispAPIUserProfileData data) {
            // Apply the updated field to the profile
            switch (profileUpdate.getTarget()) {
              case FIRSTNAME:
                data.setFirstname(profileUpdate.getFirstname());
                break;

              case LASTNAME:
                data.setLastname(profileUpdate.getLastname());
                break;

              case EMAIL:
                data.setEmail(profileUpdate.getEmail());
                break;

              case PHONE:
                data.setPhone(profileUpdate.getPhone());
                break;

              case AVATAR:
                data.setAvatar(profileUpdate.getAvatar());
                break;

              case LOCALE:
                data.setLocale(profileUpdate.getLocale());
                break;

              default:
                break;
            }

            // Re-save profile
            runOnDbThread(
                () -> {
                  boolean success = CrispUserProfileRepository.insert(data);
                  if (success) {
                    runOnUIThread(() -> listener.onUserProfileUpdated(data));

                  } else {
                    runOnUIThread(
                        () ->
                            listener.onUserProfileUpdateError(new CrispAPIUserProfileUpdateReason(0)));
                  }
                });
          }

          @Override
          public void onUserProfileError(CrispAPIUserProfileReason reason) {
            // Called directly; getUserProfile's own paths already deliver errors on the UI thread.
            listener.onUserProfileUpdateError(new CrispAPIUserProfileUpdateReason(0));
          }
        });
  }

  public final void onUserProfileUpdateError(CrispAPIUserProfileUpdateReason reason,
      @NonNull UserProfileUpdateListener listener) {
    boolean isHandled = onAuthenticatedError(reason);
    if (!isHandled) {
      runOnUIThread(() -> listener.onUserProfileUpdateError(reason));
    }
  }

  /**
   * User: get schedule
   */

  public final void getSchedule(boolean force, @NonNull UserScheduleListener listener) {
    // This overload always serves the cache when present.
    getSchedule(true, force, listener);
  }

  public final void getSchedule(boolean useCache, boolean force,
      @NonNull UserScheduleListener listener) {
    runOnDbThread(
        () -> {
          CrispAPIScheduleData data = CrispUserScheduleRepository.get();
          if (data != null && useCache) {
            runOnUIThread(() -> listener.onUserScheduleResolved(data));
          }

          // Fetches when nothing is stored, the cache is bypassed, the data must be refreshed or
          // force is set. Example: useCache false with force true skips the cached callback and
          // always fetches.
          if (data == null || !useCache || data.mustBeFetched() || force) {
            runOnRESTThread(() -> CrispAPI.schedule(appContext, listener));
          }
        });
  }

  public final void onUserScheduleResolved(
      @NonNull CrispAPIScheduleData data, @NonNull UserScheduleListener listener) {
    // Fetch time stamped before saving, as for the profile.
    data.setTimestamp();

    runOnDbThread(
        () -> {
          boolean success = CrispUserScheduleRepository.insert(data);
          if (success) {
            runOnUIThread(() -> listener.onUserScheduleResolved(data));

          } else {
            runOnUIThread(() -> listener.onUserScheduleError(new CrispAPIScheduleGetReason(0)));
          }
        });
  }

  public final void onUserScheduleError(CrispAPIScheduleGetReason reason,
      @NonNull UserScheduleListener listener) {
    boolean isHandled = onAuthenticatedError(reason);
    if (!isHandled) {
      runOnUIThread(() -> listener.onUserScheduleError(reason));
    }
  }

  /**
   * User: update schedule
   */

  public final void updateSchedule(CrispAPIScheduleUpdateBody body,
      @NonNull UserScheduleUpdateListener listener) {
    runOnRESTThread(() -> CrispAPI.updateSchedule(appContext, body, listener));
  }

  // Bypasses the cache so the listener hears only about the freshly fetched schedule, and maps any
  // fetch failure to an update error with code 0.
  public final void onUserScheduleUpdated(@NonNull UserScheduleUpdateListener listener) {
    // Proactively fetch fresh schedule data
    getSchedule(
        false,
        true,
        new UserScheduleListener() {
          @Override
          public void onUserScheduleResolved(@NonNull CrispAPIScheduleData data) {
            listener.onUserScheduleUpdated(data);
          }

          @Override
          public void onUserScheduleError(CrispAPIScheduleGetReason reason) {
            listener.onUserScheduleUpdateError(new CrispAPIScheduleUpdateReason(0));
          }
        });
  }

  public final void onUserScheduleUpdateError(CrispAPIScheduleUpdateReason reason,
      @NonNull UserScheduleUpdateListener listener) {
    boolean isHandled = onAuthenticatedError(reason);
    if (!isHandled) {
      runOnUIThread(() -> listener.onUserScheduleUpdateError(reason));
    }
  }

  /**
   * User: Is token configured?
   */

  public final void isTokenConfigured(@NonNull UserTokenListener listener) {
    runOnRESTThread(() -> CrispAPI.isTokenConfigured(appContext, listener));
  }

  // Stores the server's configured flag on the current profile; like onUserProfileUpdated it can
  // run twice when a cached profile exists and is then refetched.
  public final void onUserTokenResolved(boolean isConfigured,
      @NonNull UserTokenListener listener) {
    // Refresh user profile
    getUserProfile(
        new UserProfileListener() {
          @Override
          public void onUserProfileResolved(@NonNull CrispAPIUserProfileData data) {
            // Update token configuration flag
            data.setTokenConfigured(isConfigured);

            // Re-save profile
            runOnDbThread(
                () -> {
                  boolean success = CrispUserProfileRepository.insert(data);
                  if (success) {
                    runOnUIThread(() -> listener.onUserTokenResolved(data));

                  } else {
                    runOnUIThread(() -> listener.onUserTokenError(new CrispAPIUserTokenReason(0)));
                  }
                });
          }

          @Override
          public void onUserProfileError(CrispAPIUserProfileReason reason) {
            listener.onUserTokenError(new CrispAPIUserTokenReason(0));
          }
        });
  }

  public final void onUserTokenError(CrispAPIUserTokenReason reason,
      @NonNull UserTokenListener listener) {
    boolean isHandled = onAuthenticatedError(reason);
    if (!isHandled) {
      runOnUIThread(() -> listener.onUserTokenError(reason));
    }
  }

  /**
   * User: Generate a token
   */

  public final void generateToken(@NonNull UserTokenGenerateListener listener) {
    // The answer arrives through onUserTokenGenerated or onUserTokenGenerateError.
    runOnRESTThread(() -> CrispAPI.generateToken(appContext, listener));
  }

    public interface UserTokenGenerateListener {
        void onUserTokenGenerated(final String secretKey);

        void onUserTokenError(final CrispAPIUserTokenGenerateReason reason);
    }

    // Only the secret key is passed on; nothing of the generated token is stored locally.
    public final void onUserTokenGenerated(final CrispAPIUserTokenGenerateData tokenGenerateData,
                                           final UserTokenGenerateListener listener) {
        runOnUIThread(() -> listener.onUserTokenGenerated(tokenGenerateData.getSecretKey()));
    }

    public final void onUserTokenGenerateError(final CrispAPIUserTokenGenerateReason tokenGenerateReason,
                                               final UserTokenGenerateListener listener) {
        if (!onAuthenticatedError(tokenGenerateReason)) {
            runOnUIThread(() -> listener.onUserTokenError(tokenGenerateReason));
        }
    }

    public interface UserTokenVerifyListener {
        void onUserTokenVerified(boolean valid);

        void onUserTokenVerifyError(final CrispAPIUserTokenVerifyReason reason);
    }

    // Checks a user token against a secret on the server; the check changes no local state.
    public final void verifyToken(final String secret, final String userToken,
                                  final UserTokenVerifyListener listener) {
        runOnRESTThread(() -> CrispAPI.verifyToken(appContext, secret, userToken, listener));
    }

    public final void onUserTokenVerified(boolean valid, final UserTokenVerifyListener listener) {
        runOnUIThread(() -> listener.onUserTokenVerified(valid));
    }

    public final void onUserTokenVerifyError(final CrispAPIUserTokenVerifyReason reason,
                                             final UserTokenVerifyListener listener) {
        if (!onAuthenticatedError(reason)) {
            runOnUIThread(() -> listener.onUserTokenVerifyError(reason));
        }
    }

    public interface UserTokenConfigureListener {
        void onUserTokenConfigured();

        void onUserTokenConfigureError(final CrispAPIUserTokenConfigureReason reason);
    }

    public final void configureToken(final String userToken, final UserTokenConfigureListener listener) {
        runOnRESTThread(() -> CrispAPI.configureToken(appContext, userToken, listener));
    }

    // Marks the token as configured on the current profile and saves it; as with other profile
    // refreshes, the listener can be told twice.
    public final void onUserTokenConfigured(final UserTokenConfigureListener listener) {
        getUserProfile(new UserProfileListener() {
            @Override
            public void onUserProfileResolved(final CrispAPIUserProfileData userProfileData) {
                // Update user profile data in database
                userProfileData.setTokenConfigured(true);
                runOnDbThread(() -> {
                    if (CrispUserProfileRepository.insert(userProfileData)) {
                        runOnUIThread(listener::onUserTokenConfigured);
                    } else {
                        runOnUIThread(() -> listener.onUserTokenConfigureError(new CrispAPIUserTokenConfigureReason(0)));
                    }
                });
            }

            @Override
            public void onUserProfileError(final CrispAPIUserProfileReason reason) {
                listener.onUserTokenConfigureError(new CrispAPIUserTokenConfigureReason(0));
            }
        });
    }

    public final void onUserTokenConfigureError(final CrispAPIUserTokenConfigureReason reason,
                                                final UserTokenConfigureListener listener) {
        if (!onAuthenticatedError(reason)) {
            runOnUIThread(() -> listener.onUserTokenConfigureError(reason));
        }
    }

    public interface UserTokenUnconfigureListener {
        void onUserTokenUnconfigured(final CrispAPIUserProfileData userProfileData);

        void onUserTokenUnconfigureError(final CrispAPIUserTokenUnconfigureReason reason);
    }

    public final void unconfigureToken(final String userToken,
                                       final UserTokenUnconfigureListener listener) {
        runOnRESTThread(() -> CrispAPI.unconfigureToken(appContext, userToken, listener));
    }

    // Same as onUserTokenConfigured but clears the flag, and the saved profile is passed to the
    // listener.
    public final void onUserTokenUnconfigured(final UserTokenUnconfigureListener listener) {
        getUserProfile(new UserProfileListener() {
            @Override
            public void onUserProfileResolved(final CrispAPIUserProfileData userProfileData) {
                // Update user profile data in database
                userProfileData.setTokenConfigured(false);
                runOnDbThread(() -> {
                    if (CrispUserProfileRepository.insert(userProfileData)) {
                        runOnUIThread(() -> listener.onUserTokenUnconfigured(userProfileData));
                    } else {
                        runOnUIThread(() -> listener.onUserTokenUnconfigureError(new CrispAPIUserTokenUnconfigureReason(0)));
                    }
                });
            }

            @Override
            public void onUserProfileError(final CrispAPIUserProfileReason reason) {
                listener.onUserTokenUnconfigureError(new CrispAPIUserTokenUnconfigureReason(0));
            }
        });
    }

    public final void onUserTokenUnconfigureError(final CrispAPIUserTokenUnconfigureReason reason,
                                                  final UserTokenUnconfigureListener listener) {
        if (!onAuthenticatedError(reason)) {
            runOnUIThread(() -> listener.onUserTokenUnconfigureError(reason));
        }
    }

    public interface AvailabilityListener {
        void onAvailabilityResolved(final CrispAPIAvailabilityStatusData availabilityStatusData);

        void onAvailabilityError(final CrispAPIAvailabilityStatusReason reason);
    }

    // The stored status is delivered when present and a REST fetch always follows, so the listener
    // is called once or twice.
    public final void getAvailability(final AvailabilityListener listener) {
        runOnDbThread(() -> {
            // Get availability from database first
            final CrispAPIAvailabilityStatusData availabilityStatusDataFromDb =
                    CrispAvailabilityRepository.get();
            if (availabilityStatusDataFromDb != null) {
                runOnUIThread(() -> listener.onAvailabilityResolved(availabilityStatusDataFromDb));
            }

            // Fetch availability from REST API
            runOnRESTThread(() -> CrispAPI.availability(appContext, listener));
        });
    }

    // A save failure is reported as an availability error with code 0.
    public final void onAvailabilityResolved(final CrispAPIAvailabilityStatusData availabilityStatusData,
                                             final AvailabilityListener listener) {
        runOnDbThread(() -> {
            if (CrispAvailabilityRepository.insert(availabilityStatusData)) {
                runOnUIThread(() -> listener.onAvailabilityResolved(availabilityStatusData));
            } else {
                runOnUIThread(() -> listener.onAvailabilityError(new CrispAPIAvailabilityStatusReason(0)));
            }
        });
    }

    public final void onAvailabilityError(final CrispAPIAvailabilityStatusReason reason,
                                          final AvailabilityListener listener) {
        if (!onAuthenticatedError(reason)) {
            runOnUIThread(() -> listener.onAvailabilityError(reason));
        }
    }

    public interface SelectedWebsiteListener {
        void onWebsiteSelected(final CrispAPIWebsiteData websiteData);

        void onWebsiteSelectionError(final CrispAPIWebsitesReason reason);
    }

    // No error path: the listener receives null when no website is selected.
    public final void getSelectedWebsite(final SelectedWebsiteListener listener) {
        runOnDbThread(() -> {
            final CrispAPIWebsiteData selectedWebsiteData = CrispWebsiteRepository.getSelected();
            runOnUIThread(() -> listener.onWebsiteSelected(selectedWebsiteData));
        });
    }

    public final void selectWebsite(final String websiteId) {
        selectWebsite(websiteId, null);
    }

    // The website is marked in the repository and then in preferences; && stops at the first
    // failure, and the selection is read back only if both succeed, so any failure yields null and
    // an error with code 0. Without a listener the outcome is not reported.
    public final void selectWebsite(final String websiteId, final SelectedWebsiteListener listener) {
        runOnDbThread(() -> {
            // Persist selection in database and preferences, then read it back
            final CrispAPIWebsiteData selectedWebsiteData = CrispWebsiteRepository.select(websiteId)
                    && CrispPreferences.getInstance().setSelectedWebsite(websiteId)
                    ? CrispWebsiteRepository.getSelected() : null;

            if (listener != null) {
                runOnUIThread(() -> {
                    if (selectedWebsiteData != null) {
                        listener.onWebsiteSelected(selectedWebsiteData);
                    } else {
                        listener.onWebsiteSelectionError(new CrispAPIWebsitesReason(0));
                    }
                });
            }
        });
    }

    public interface WebsitesListener {
        void onWebsitesListed(final List<CrispAPIWebsiteData> websitesData);

        void onWebsitesError(final CrispAPIWebsitesReason reason);
    }

    // The three public variants call the private method as (cache, network): (true, true), (true,
    // false) and (false, true).
    public final void getWebsites(final WebsitesListener listener) {
        getWebsites(true, true, listener);
    }

    public final void getWebsitesFromCache(final WebsitesListener listener) {
        getWebsites(true, false, listener);
    }

    public final void fetchWebsites(final WebsitesListener listener) {
        getWebsites(false, true, listener);
    }

    // The cache path goes through onWebsitesListed too, so cached websites are re-saved and the
    // selection re-evaluated; an empty repository is reported as an empty list after the stored
    // selection is cleared.
    private void getWebsites(final boolean fromCache, final boolean fromNetwork,
                             final WebsitesListener listener) {
        runOnDbThread(() -> {
            // Get websites from database
            if (fromCache) {
                // Called on the database thread; onWebsitesListed queues its own database task,
                // which runs after this task has also scheduled the REST fetch.
                onWebsitesListed(CrispWebsiteRepository.getAll(), listener);
            }

            // Fetch websites from REST API
            if (fromNetwork) {
                runOnRESTThread(() -> CrispAPI.websites(appContext, listener));
            }
        });
    }

    public final void onWebsitesListed(final List<CrispAPIWebsiteData> websitesData,
                                       final WebsitesListener listener) {
        runOnDbThread(() -> {
            // Picks and flags the selected website before saving, so the stored rows carry the
            // selection.
            final String selectedWebsiteId = selectWebsite(websitesData);

            // Store websites and selection, or clear them all when none is left
            if ((!websitesData.isEmpty()
                    && CrispWebsiteRepository.insertAll(websitesData) == websitesData.size()
                    && CrispPreferences.getInstance().setSelectedWebsite(selectedWebsiteId))
                    || (websitesData.isEmpty()
                    && CrispWebsiteRepository.clear() > -1
                    && CrispPreferences.getInstance().setSelectedWebsite(null))) {
                // Reached when either a non-empty list was saved in full with its selected id
                // stored, or an empty list left the repository cleared with no selected id; clear
                // counts as success for any result above -1, including 0 rows removed.
                runOnUIThread(() -> listener.onWebsitesListed(websitesData));
            } else {
                runOnUIThread(() -> listener.onWebsitesError(new CrispAPIWebsitesReason(0)));
            }
        });
    }

    public final void onWebsitesError(final CrispAPIWebsitesReason reason,
                                      final WebsitesListener listener) {
        if (!onAuthenticatedError(reason)) {
            runOnUIThread(() -> listener.onWebsitesError(reason));
        }
    }

    // Keeps the previous choice when it is still in the list, looking first at the repository and
    // then at legacy preferences, otherwise falls back to the first website. Example: list [A, B]
    // with previous B selects B; previous C selects A; an empty list returns null. The chosen
    // object is flagged as selected in place.
    private String selectWebsite(final List<CrispAPIWebsiteData> websitesData) {
        if (websitesData.isEmpty()) {
            return null;
        }

        // Keep the previous selection, falling back to legacy preferences
        final CrispAPIWebsiteData previousWebsiteData = CrispWebsiteRepository.getSelected();
        final String previousWebsiteId = previousWebsiteData != null ? previousWebsiteData.getId()
                : CrispPreferencesV1.getInstance().getSelectedWebsiteId();

        CrispAPIWebsiteData selectedWebsiteData = null;
        if (previousWebsiteId != null) {
            for (final CrispAPIWebsiteData websiteData : websitesData) {
                if (previousWebsiteId.equals(websiteData.getId())) {
                    selectedWebsiteData = websiteData;
                    break;
                }
            }
        }

        // Default to the first website
        if (selectedWebsiteData == null) {
            selectedWebsiteData = websitesData.get(0);
        }

        selectedWebsiteData.setSelected(true);
        return selectedWebsiteData.getId();
    }

    public interface WebsiteListener {
        void onWebsiteResolved(final CrispAPIWebsiteData websiteData);
    }

    // Reads the website from the repository and, when absent, refreshes the website list once
    // before reading again.
    public final void getWebsite(final String websiteId, final WebsiteListener listener) {
        getWebsite(true, websiteId, listener);
    }

    public final void getWebsiteFromCache(final String websiteId, final WebsiteListener listener) {
        getWebsite(false, websiteId, listener);
    }

    private void getWebsite(final boolean fetchIfMissing, final String websiteId,
                            final WebsiteListener listener) {
        runOnDbThread(() -> {
            final CrispAPIWebsiteData websiteDataFromDb = CrispWebsiteRepository.get(websiteId);
            if (websiteDataFromDb == null && fetchIfMissing) {
                // Refresh websites from REST API, then read the website from database again
                getWebsites(false, true, new WebsitesListener() {
                    @Override
                    public void onWebsitesListed(final List<CrispAPIWebsiteData> websitesData) {
                        // getWebsiteFromCache does not fetch, so a website still absent after the
                        // refresh resolves to null instead of looping.
                        getWebsiteFromCache(websiteId, listener);
                    }

                    // On refresh failure the listener is never called.
                    @Override
                    public void onWebsitesError(final CrispAPIWebsitesReason reason) {}
                });
            } else {
                runOnUIThread(() -> listener.onWebsiteResolved(websiteDataFromDb));
            }
        });
    }

    public interface PluginsSubscriptionListener {
        void onPluginsSubscriptionListed(final String websiteId,
                                         final List<CrispAPIPluginSubscriptionData.Plugin> plugins);

        void onPluginsSubscriptionError(final CrispAPIPluginsSubscriptionReason reason);
    }

    // Plugins are cached in static state per website; a fresh cache hit calls the listener
    // synchronously on the caller's thread, while fetched results arrive on the UI thread.
    public final void getPluginsSubscription(final String websiteId,
                                             final PluginsSubscriptionListener listener) {
        // Try to get cached plugins
        final List<CrispAPIPluginSubscriptionData.Plugin> plugins =
                CrispAPIPluginSubscriptionData.getPlugins(websiteId);
        if (plugins != null && !CrispAPIPluginSubscriptionData.mustBeFetched(websiteId)) {
            listener.onPluginsSubscriptionListed(websiteId, plugins);
            return;
        }

        // Fetch plugins subscription from REST API
        runOnRESTThread(() -> CrispAPI.getPluginsSubscription(appContext, websiteId, listener));
    }

    public final void onPluginsSubscriptionListed(final String websiteId,
                                                  final List<CrispAPIPluginSubscriptionData> pluginSubscriptionData,
                                                  final PluginsSubscriptionListener listener) {
        // setPlugins stores the result in the same static cache and returns the plugin list given
        // to the listener.
        final List<CrispAPIPluginSubscriptionData.Plugin> plugins =
                CrispAPIPluginSubscriptionData.setPlugins(websiteId, pluginSubscriptionData);
        runOnUIThread(() -> listener.onPluginsSubscriptionListed(websiteId, plugins));
    }

    public final void onPluginsSubscriptionError(final CrispAPIPluginsSubscriptionReason reason,
                                                 final PluginsSubscriptionListener listener) {
        if (!onAuthenticatedError(reason)) {
            runOnUIThread(() -> listener.onPluginsSubscriptionError(reason));
        }
    }

    // Both list callbacks here are reached only with server data, so fromServer is true in every
    // call made by this class.
    public interface ConversationsListener {
        void onConversationsListed(final List<CrispAPIConversationData> conversationsData,
                                   final boolean fromServer, final boolean isLastPage);

        void onNextConversationsListed(final List<CrispAPIConversationData> conversationsData,
                                       final boolean fromServer, final boolean isLastPage);

        void onConversationsError(final CrispAPIConversationsReason reason);
    }

    public final void getConversations(final String websiteId,
                                       final CrispAPICommonFilterData.Filter filterStatus,
                                       final CrispAPIOtherFilterData otherFilter,
                                       final boolean onlyUnassigned, final CrispAPIOperatorData operator,
                                       final String query,
                                       final ConversationsListener listener) {
        // The page is reset inside the REST task, so it takes effect only when the task runs.
        runOnRESTThread(() -> {
            // Reset pagination current page number
            conversationsPage = 1;

            // Fetch first conversations page from REST API
            CrispAPI.conversations(appContext, websiteId, filterStatus, otherFilter, onlyUnassigned, operator, query,
                    conversationsPage, listener);
        });
    }

    public final void getNextConversations(final String websiteId,
                                           final CrispAPICommonFilterData.Filter filterStatus,
                                           final CrispAPIOtherFilterData otherFilter,
                                           final boolean onlyUnassigned, final CrispAPIOperatorData operator,
                                           final String query,
                                           final ConversationsListener listener) {
        // Increments when the task runs, moving one page past the last requested one.
        runOnRESTThread(() -> {
            // Increment pagination current page number
            conversationsPage += 1;

            // Fetch next conversations page from REST API
            CrispAPI.conversations(appContext, websiteId, filterStatus, otherFilter, onlyUnassigned, operator, query,
                    conversationsPage, listener);
        });
    }

    public final void onConversationsListed(final List<CrispAPIConversationData> conversationsData,
                                            final ConversationsListener listener, final boolean isLastPage) {
        // All rows must be saved for the list to be reported; the first-page or next-page callback
        // is chosen from conversationsPage as it stands when the UI runnable runs.
        runOnDbThread(() -> {
            // Update conversations data in database
            if (CrispConversationRepository.insertAll(conversationsData) == conversationsData.size()) {
                runOnUIThread(() -> {
                    // Notify listener on UI thread
                    if (conversationsPage == 1) {
                        listener.onConversationsListed(conversationsData, true, isLastPage);
                    } else {
                        listener.onNextConversationsListed(conversationsData, true, isLastPage);
                    }
                });
            } else {
                runOnUIThread(() -> listener.onConversationsError(new CrispAPIConversationsReason(0)));
            }
        });
    }

    public final void onConversationsError(final CrispAPIConversationsReason reason,
                                           final ConversationsListener listener) {
        if (!onAuthenticatedError(reason)) {
            runOnUIThread(() -> listener.onConversationsError(reason));
        }
    }

    public interface ConversationCreateListener {
        void onConversationCreated(final String websiteId, final String sessionId);

        void onConversationCreateError(final CrispAPIConversationCreateReason reason);
    }

    public final void createConversation(final String websiteId,
                                         final ConversationCreateListener listener) {
        runOnRESTThread(() -> CrispAPI.createConversation(appContext, websiteId, listener));
    }

    // Only forwards the new ids; nothing is stored until the conversation is fetched.
    public final void onConversationCreated(final String websiteId, final String sessionId,
                                            final ConversationCreateListener listener) {
        runOnUIThread(() -> listener.onConversationCreated(websiteId, sessionId));
    }

    public final void onConversationCreateError(final CrispAPIConversationCreateReason reason,
                                                final ConversationCreateListener listener) {
        if (!onAuthenticatedError(reason)) {
            runOnUIThread(() -> listener.onConversationCreateError(reason));
        }
    }

    public interface ConversationAssignListener {
        void onConversationAssigned(final CrispAPIConversationData conversationData);

        void onConversationAssignError(final CrispAPIConversationAssignReason reason);
    }

    public final void assignConversation(final CrispAPIConversationData conversationData,
                                         final String operatorUserId,
                                         final ConversationAssignListener listener) {
        runOnRESTThread(() -> {
            CrispAPI.assignConversation(appContext, conversationData,
                    new CrispAPIConversationAssignBody(operatorUserId), listener);
        });
    }

    // The assigned operator is set on the caller's object before it is saved, so the listener gets
    // that same instance.
    public final void onConversationAssigned(final CrispAPIConversationData conversationData,
                                             final CrispAPIConversationAssignBody conversationAssignData,
                                             final ConversationAssignListener listener) {
        conversationData.setAssignedOperator(conversationAssignData.getUserId());

        // Update conversation assignation in database
        runOnDbThread(() -> {
            if (CrispConversationRepository.insert(conversationData)) {
                runOnUIThread(() -> listener.onConversationAssigned(conversationData));
            } else {
                runOnUIThread(() -> listener.onConversationAssignError(new CrispAPIConversationAssignReason(0)));
            }
        });
    }

    public final void onConversationAssignError(final CrispAPIConversationAssignReason reason,
                                                final ConversationAssignListener listener) {
        if (!onAuthenticatedError(reason)) {
            runOnUIThread(() -> listener.onConversationAssignError(reason));
        }
    }

    // This overload asks for creation when the conversation does not exist.
    public final void getConversation(final String websiteId, final String sessionId,
                                      final ConversationListener listener) {
        // By default, create a new conversation when none exists
        getConversation(websiteId, sessionId, true, listener);
    }

    // Cache first, then always the network: a stored conversation is delivered at once and the
    // REST request follows, so the listener can hear twice; create is passed on for the not-found
    // case.
    public final void getConversation(final String websiteId, final String sessionId,
                                      final boolean create, final ConversationListener listener) {
        runOnDbThread(() -> {
            // Get conversation from database first
            final CrispAPIConversationData conversationDataFromDb =
                    CrispConversationRepository.get(websiteId, sessionId);
            if (conversationDataFromDb != null) {
                runOnUIThread(() -> listener.onConversationResolved(conversationDataFromDb));
            }

            // Fetch conversation from REST API
            runOnRESTThread(() -> CrispAPI.conversation(appContext, websiteId, sessionId, create, listener));
        });
    }

    // The server copy is saved before the listener hears about it; a save failure becomes an error
    // with code 0.
    public final void onConversationResolved(final CrispAPIConversationData conversationData,
                                             final ConversationListener listener) {
        runOnDbThread(() -> {
            if (CrispConversationRepository.insert(conversationData)) {
                runOnUIThread(() -> listener.onConversationResolved(conversationData));
            } else {
                runOnUIThread(() -> listener.onConversationError(new CrispAPIConversationReason(0)));
            }
        });
    }

    // With create, an absent conversation is initiated instead of failing; without it, the
    // listener gets error code -7 through the usual error path.
    public final void onConversationNotFoundError(final String websiteId, final String sessionId,
                                                  final boolean create, final ConversationListener listener) {
        if (create) {
            initiateConversation(websiteId, sessionId, listener);
        } else {
            onConversationError(new CrispAPIConversationReason(-7), listener);
        }
    }

    public final void onConversationError(final CrispAPIConversationReason reason,
                                          final ConversationListener listener) {
        if (!onAuthenticatedError(reason)) {
            runOnUIThread(() -> listener.onConversationError(reason));
        }
    }

    public final void initiateConversation(final String websiteId, final String sessionId,
                                           final ConversationListener listener) {
        // Calls CrispAPI directly on the current thread rather than through the REST pool.
        CrispAPI.initiateConversation(appContext, websiteId, sessionId, listener);
    }

    public final void onConversationInitiateError(final CrispAPIConversationInitiateReason reason,
                                                  final ConversationListener listener) {
        if (!onAuthenticatedError(reason)) {
            // The initiate reason's code is rewrapped as a CrispAPIConversationReason so
            // ConversationListener keeps a single error type.
            runOnUIThread(() -> listener.onConversationError(new CrispAPIConversationReason(reason.getCode())));
        }
    }

    public final void blockConversation(final CrispAPIConversationData conversationData, final boolean blocked) {
        runOnRESTThread(() -> CrispAPI.blockConversation(appContext, conversationData, blocked));
    }

    // Applies the blocked flag to the caller's object, saves it, announces it with Target.BLOCKED
    // and, on block only, cancels the session's notifications; a failed save changes nothing
    // visible.
    public final void onConversationBlockUpdated(final CrispAPIConversationData conversationData,
                                                 final boolean blocked) {
        // Update conversation blocked in database
        conversationData.setVisitorBlocked(blocked);
        runOnDbThread(() -> {
            if (CrispConversationRepository.insert(conversationData)) {
                // Send conversation update through the Event Bus
                EventBus.getDefault().post(new ConversationUpdatedEvent(ConversationUpdatedEvent.Target.BLOCKED, conversationData));

                // Dismiss notification associated with conversation when blocked
                if (blocked) {
                    CrispNotificationService.cancelNotificationForSessions(appContext,
                            Collections.singletonList(conversationData.getSessionId()));
                }
            }
        });
    }

    // Blocking has no listener, so errors only go through the session check.
    public final void onConversationBlockError(final CrispAPIConversationBlockReason reason) {
        onAuthenticatedError(reason);
    }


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

        void onConversationPagesListed(@NonNull List<CrispAPIConversationPage> crispAPIConversationPageList, boolean fromServer, boolean isLastPage);

        void onNextConversationPagesListed(@NonNull List<CrispAPIConversationPage> crispAPIConversationPageList, boolean fromServer, boolean isLastPage);

        void onConversationPagesError(@NonNull CrispAPIConversationPagesReason reason);

    }

    // Cached messages arrive with fromServer and isLastPage false; server pages follow with
    // fromServer true and the server's last-page flag.
    public interface MessagesListener {

        void onMessagesListed(@NonNull List<CrispAPIMessageData> crispAPIMessageDataList, boolean fromServer, boolean isLastPage);

        void onPreviousMessagesListed(@NonNull List<CrispAPIMessageData> crispAPIMessageDataList, boolean fromServer, boolean isLastPage);

        void onMessagesError(@NonNull CrispAPIMessagesReason reason);

    }

    // --------
    // Conversation
    // --------

    // Conversation metadata

    @UiThread
    public final void updateConversationMeta(@NonNull String websiteId, @NonNull String sessionId, @NonNull CrispAPIConversationMetaUpdateBody body, @NonNull ConversationMetaUpdateListener listener) {
        // The id-based overload reports completion through the no-argument callback, with no local
        // data updated.
        runOnRESTThread(() -> CrispAPI.updateConversationMeta(appContext, websiteId, sessionId, body, listener));
    }

    @UiThread
    public final void onConversationMetaUpdated(@NonNull ConversationMetaUpdateListener listener) {
        // Fails on the caller's thread when the listener is null, instead of later inside the UI
        // runnable.
        Objects.requireNonNull(listener);

        runOnUIThread(listener::onConversationMetaUpdated);
    }

    @UiThread
    public final void updateConversationMeta(@NonNull CrispAPIConversationData crispAPIConversationData, @NonNull CrispAPIConversationMetaUpdateBody body, @NonNull ConversationMetaUpdateListener listener) {
        runOnRESTThread(() -> CrispAPI.updateConversationMeta(appContext, crispAPIConversationData, body, listener));
    }

    @UiThread
    public final void onConversationMetaUpdated(@NonNull CrispAPIConversationData crispAPIConversationData, @NonNull CrispAPIConversationMetaUpdateBody body, @NonNull ConversationMetaUpdateListener listener) {
        // Copies just the field named by the body's target onto the conversation; other targets
        // fall to default and the conversation is saved and reported unchanged.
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
            if (CrispConversationRepository.insert(crispAPIConversationData)) {
                runOnUIThread(() -> listener.onConversationMetaUpdated(crispAPIConversationData));
            } else {
                runOnUIThread(() -> listener.onConversationMetaUpdateError(new CrispAPIConversationMetaUpdateReason(0)));
            }
        });
    }

    @UiThread
    public final void onConversationMetaUpdateError(@NonNull CrispAPIConversationMetaUpdateReason reason, @NonNull ConversationMetaUpdateListener listener) {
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
        // Participants are set on the caller's object before saving, so the listener gets that
        // instance with the new list.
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
        updateConversationState(crispAPIConversationData, state, null);
    }

    @UiThread
    public final void updateConversationState(@NonNull CrispAPIConversationData crispAPIConversationData, @NonNull CrispAPIConversationData.State state, @Nullable ConversationStateUpdateListener listener) {
        // The listener may be null, as in the two-argument overload; the result is then announced
        // on the EventBus instead.
        runOnRESTThread(() -> CrispAPI.updateConversationState(appContext, crispAPIConversationData, state, listener));
    }

    @UiThread
    public final void onConversationStateUpdated(@NonNull CrispAPIConversationData crispAPIConversationData, @NonNull CrispAPIConversationData.State state, @Nullable ConversationStateUpdateListener listener) {
        // The state is applied to the caller's object before saving. A successful save goes either
        // to the listener or, without one, to a ConversationUpdatedEvent, and a RESOLVED state
        // also cancels the session's notifications. A failed save is reported only when a listener
        // exists.
        crispAPIConversationData.updateState(state);

        runOnDbThread(() -> {
            if (CrispConversationRepository.insert(crispAPIConversationData)) {
                if (listener != null)
                    runOnUIThread(() -> listener.onConversationStateUpdated(crispAPIConversationData));
                else
                    EventBus.getDefault().post(new ConversationUpdatedEvent(crispAPIConversationData));

                // Cancel this session notification when resolved
                if (state == CrispAPIConversationData.State.RESOLVED)
                    CrispNotificationService.cancelNotificationForSessions(appContext, Collections.singletonList(crispAPIConversationData.getSessionId()));
            } else if (listener != null) {
                runOnUIThread(() -> listener.onConversationStateUpdateError(new CrispAPIConversationStateUpdateReason(0)));
            }
        });
    }

    @UiThread
    public final void onConversationStateUpdateError(@NonNull CrispAPIConversationStateUpdateReason reason, @Nullable ConversationStateUpdateListener listener) {
        if (!onAuthenticatedError(reason) && listener != null)
            runOnUIThread(() -> listener.onConversationStateUpdateError(reason));
    }

    @UiThread
    public final void requestEmailTranscript(@NonNull CrispAPIConversationData crispAPIConversationData, @NonNull CrispAPIConversationEmailTranscriptRequestBody body, @NonNull ConversationEmailTranscriptRequestListener listener) {
        runOnRESTThread(() -> CrispAPI.requestEmailTranscript(appContext, crispAPIConversationData, body, listener));
    }

    @UiThread
    public final void onConversationEmailTranscriptRequested(@NonNull CrispAPIConversationData crispAPIConversationData, @NonNull ConversationEmailTranscriptRequestListener listener) {
        runOnUIThread(() -> listener.onConversationEmailTranscriptRequested(crispAPIConversationData));
    }

    @UiThread
    public final void onConversationEmailTranscriptError(@NonNull CrispAPIConversationEmailTranscriptRequestReason reason, @NonNull ConversationEmailTranscriptRequestListener listener) {
        if (!onAuthenticatedError(reason))
            runOnUIThread(() -> listener.onConversationEmailTranscriptError(reason));
    }

    @UiThread
    public final void updateConversationStateOpen(@NonNull String websiteId, @NonNull String sessionId, boolean isOpen) {
        // Fire and forget: there is no listener, and only failures come back through
        // onConversationStateOpenUpdateError.
        runOnRESTThread(() -> CrispAPI.updateConversationStateOpen(appContext, websiteId, sessionId, isOpen));
    }

    @UiThread
    public final void onConversationStateOpenUpdateError(@NonNull CrispAPIConversationStateOpenUpdateReason reason) {
        onAuthenticatedError(reason);
    }

    @UiThread
    public final void updateConversationDetectedLocale(@NonNull CrispAPIConversationData crispAPIConversationData, @NonNull Locale locale, @NonNull ConversationDetectedLocaleUpdateListener listener) {
        // Local-only change: no REST request is made; the locale is set, saved and reported.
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
        // Local-only like the detected locale; a failed save reports error code 0.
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
        // Marks the session's messages read in storage and cancels its notifications; the
        // conversation's own unread count is not changed here. With a null listener both success
        // and failure stay silent.
        runOnDbThread(() -> {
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
        // Same null check on the caller's thread as onConversationMetaUpdated.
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
        // Removes only the conversation row and cancels its notifications; unlike the socket
        // onSessionRemoved handler, its messages and the global unread counter are not touched.
        runOnDbThread(() -> {
            if (CrispConversationRepository.remove(crispAPIConversationData)) {
                EventBus.getDefault().post(new ConversationRemovedEvent(crispAPIConversationData));

                // Cancel this session notification when deleted
                CrispNotificationService.cancelNotificationForSessions(appContext, Collections.singletonList(crispAPIConversationData.getSessionId()));
            }
        });
    }

    @UiThread
    public final void onConversationRemoveError(@NonNull CrispAPIConversationDeleteReason reason) {
        onAuthenticatedError(reason);
    }

    @UiThread
    public final void getConversationsSuggestedData(@NonNull String websiteId, @NonNull ConversationsDataSuggestedListener listener) {
        // Static per-website cache served synchronously on the caller's thread; a REST download of
        // all pages follows when nothing is cached or a refresh is due.
        List<String> dataList = CrispAPIConversationsDataSuggestData.getData(websiteId);

        // Serve data (cache / local)
        if (dataList != null)
            listener.onConversationsDataSuggestedListed(dataList);

        // Serve data (REST)
        if (dataList == null || CrispAPIConversationsDataSuggestData.mustBeFetched(websiteId)) {
            runOnRESTThread(() -> {
                // Reset on the REST thread just before the first page request.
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
        // Page 1 replaces the cached list and later pages append. While the server says the list
        // is incomplete the next page is requested right away on the current thread; example:
        // pages 1, 2 and 3 give set, add, add, then the fetched mark and a single callback with
        // the combined list.
        if (conversationsSuggestedDataPage == 1)
            CrispAPIConversationsDataSuggestData.setData(websiteId, crispAPIConversationsDataSuggestDataList);
        else
            CrispAPIConversationsDataSuggestData.addData(websiteId, crispAPIConversationsDataSuggestDataList);

        if (!isComplete) {
            fetchConversationsSuggestedData(websiteId, ++conversationsSuggestedDataPage, listener);
        } else {
            CrispAPIConversationsDataSuggestData.setFetched(websiteId);

            // Read back from the cache so the listener gets the merged list of all pages.
            List<String> dataList = CrispAPIConversationsDataSuggestData.getData(websiteId);

            runOnUIThread(() -> {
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
        // Segments follow the same cached, paged download as suggested data, with their own page
        // counter.
        List<String> segmentsList = CrispAPIConversationsSuggestedSegmentData.getSegments(websiteId);

        // Serve segments (cache / local)
        if (segmentsList != null)
            listener.onConversationsSuggestedSegmentsListed(segmentsList);

        // Serve segments (REST)
        if (segmentsList == null || CrispAPIConversationsSuggestedSegmentData.mustBeFetched(websiteId)) {
            runOnRESTThread(() -> {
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
        // Same replace-then-append rule as onConversationsDataSuggestedListed.
        if (conversationsSuggestedSegmentsPage == 1)
            CrispAPIConversationsSuggestedSegmentData.setSegments(websiteId, crispAPIConversationsSuggestedSegmentDataList);
        else
            CrispAPIConversationsSuggestedSegmentData.addSegments(websiteId, crispAPIConversationsSuggestedSegmentDataList);

        if (!isComplete) {
            fetchConversationsSuggestedSegments(websiteId, ++conversationsSuggestedSegmentsPage, listener);
        } else {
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
        // Pages already held by the conversation are delivered first with fromServer and
        // isLastPage false, then the same page is requested from the server.
        conversationPagesPage = 1;

        // Serve pages (cache)
        listener.onConversationPagesListed(crispAPIConversationData.getPages(conversationPagesPage), false, false);

        // Serve pages (REST)
        runOnRESTThread(() -> CrispAPI.pages(appContext, crispAPIConversationData, conversationPagesPage, listener));
    }

    @UiThread
    public final void getNextConversationPages(@NonNull CrispAPIConversationData crispAPIConversationData, @NonNull ConversationPagesListener listener) {
        // Moves one page forward before serving cached pages and fetching that page.
        conversationPagesPage += 1;

        // Serve pages (cache)
        listener.onNextConversationPagesListed(crispAPIConversationData.getPages(conversationPagesPage), false, false);

        // Serve pages (REST)
        runOnRESTThread(() -> CrispAPI.pages(appContext, crispAPIConversationData, conversationPagesPage, listener));
    }

    @AnyThread
    public final void onConversationPagesListed(@NonNull CrispAPIConversationData crispAPIConversationData, @NonNull List<CrispAPIConversationPage> list, @NonNull ConversationPagesListener listener, boolean isComplete) {
        // Pages are merged into the conversation and saved; the callback is chosen from
        // conversationPagesPage as it stands when the UI runnable runs.
        crispAPIConversationData.addPages(list);

        runOnDbThread(() -> {
            if (CrispConversationRepository.insert(crispAPIConversationData)) {
                runOnUIThread(() -> {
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
        // A null timestamp means the first load and selects onMessagesListed.
        getPreviousMessages(crispAPIConversationData, null, listener);
    }

    @UiThread
    public final void getPreviousMessages(@NonNull CrispAPIConversationData crispAPIConversationData, @Nullable Long timestamp, @NonNull MessagesListener listener) {
        final String websiteId = crispAPIConversationData.getWebsiteId();
        final String sessionId = crispAPIConversationData.getSessionId();

        // Stored in the field before the tasks run; the database task and the REST task both read
        // the field, not the argument.
        messagesPage = timestamp;

        // Serve messages (cache)
        runOnDbThread(() -> {
            @Nullable
            List<CrispAPIMessageData> messages = CrispMessageRepository.getMessages(websiteId, sessionId, messagesPage);

            // A null repository result skips the cached callback; the REST request is still made.
            if (messages != null) {
                runOnUIThread(() -> {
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


    // Callbacks

    public interface MessageListener {

        void onMessageResolved(CrispAPIMessageData message);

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

    // Callbacks

    public final void onMessagesListed(CrispAPIConversationData data, List<CrispAPIMessageData> messages, MessagesListener listener, boolean isLastPage) {
        // Messages are sorted in place with the data class's comparator before saving, so the
        // listener and the repository receive them in that order.
        Collections.sort(messages, CrispAPIMessageData.getComparator());

        runOnDbThread(() -> {
            if (CrispMessageRepository.insertAll(messages) == messages.size()) {
                runOnUIThread(() -> {
                    if (messagesPage == null) {
                        listener.onMessagesListed(messages, true, isLastPage);
                    } else {
                        listener.onPreviousMessagesListed(messages, true, isLastPage);
                    }
                });

                // The latest message read by the visitor is recomputed from this page and the
                // stored value; the conversation is saved and announced only when one is found.
                Long latestMessageRead = CrispAPIMessageData.getLatestMessageReadByVisitor(messages, data.getLatestMessageReadByVisitor());

                if (latestMessageRead != null) {
                    data.setLatestMessageReadByVisitor(latestMessageRead);

                    if (CrispConversationRepository.insert(data)) {
                        EventBus.getDefault().post(new ConversationUpdatedEvent(data));
                    }
                }
            } else {
                // If any row failed to save, the listener gets error code 0 and no messages.
                runOnUIThread(() -> listener.onMessagesError(new CrispAPIMessagesReason(0)));
            }
        });
    }

    public final void onMessagesError(CrispAPIMessagesReason reason, MessagesListener listener) {
        if (!onAuthenticatedError(reason)) {
            runOnUIThread(() -> listener.onMessagesError(reason));
        }
    }

    public final void getLastEditableMessage(CrispAPIConversationData data, String mode, boolean asSender, boolean asOperator, MessageListener listener) {
        runOnDbThread(() -> {
            // The listener gets whatever the repository returns, including null when no message
            // qualifies.
            CrispAPIMessageData message = CrispMessageRepository.getLastEditableMessage(data.getWebsiteId(), data.getSessionId(), mode, asSender, asOperator);

            runOnUIThread(() -> listener.onMessageResolved(message));
        });
    }

    // Saves the message before sending so it appears at once; if that save fails the listener gets
    // code -29 with a null previous fingerprint and no request is made. The listener may be null
    // throughout.
    public final void sendMessage(CrispAPIMessageData message, MessageSendListener listener) {
        runOnDbThread(() -> {
            if (!CrispMessageRepository.insert(message)) {
                if (listener != null) {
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

    public final void onMessageSent(CrispAPIMessageData message, CrispAPIMessageSendData updateData, MessageSendListener listener) {
        message.markAsSent();

        // The server can assign a new fingerprint. Example: local 100 and server 205 set the
        // message to 205, save it as a new row and delete row 100, reporting 100 as previous;
        // equal fingerprints report null and delete nothing.
        long previousFingerprint = message.getFingerprint();
        long updatedFingerprint = updateData.getFingerprint();

        Long storedFingerprint = null;

        if (updatedFingerprint != previousFingerprint) {
            storedFingerprint = previousFingerprint;

            message.updateFingerprint(updatedFingerprint);
        }

        Long finalPreviousFingerprint = storedFingerprint;

        runOnDbThread(() -> {
            // && short-circuits, so the old row is removed only after the new one is saved; any
            // failure is reported with code 0 and the previous fingerprint, if there was one.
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

    public final void onMessageSentError(CrispAPIMessageData message, CrispAPIMessageSendReason reason, MessageSendListener listener) {
        // The message is marked unsent and saved even when the error clears the session; only the
        // listener call depends on that check.
        message.markAsNotSent();

        runOnDbThread(() -> {
            CrispMessageRepository.insert(message);

            if (!onAuthenticatedError(reason) && listener != null) {
                runOnUIThread(() -> listener.onMessageSentError(message, null, reason));
            }
        });
    }

    public final void updateMessage(CrispAPIMessageData message, MessageUpdateListener listener) {
        // Re-sends the message's current content.
        updateMessage(message, message.getContent(), listener);
    }

    public final void updateMessage(CrispAPIMessageData message, CrispAPIMessageContent content, MessageUpdateListener listener) {
        // The content is set on the caller's object, saved and reported as stored before the REST
        // update; a save failure gives code -29 and no request.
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

    public final void onMessageUpdated(CrispAPIMessageData message, MessageUpdateListener listener) {
        // Marked sent and saved again; a failed save is reported with code 0.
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

    public final void onMessageUpdateError(CrispAPIMessageData message, CrispAPIMessageUpdateReason reason, MessageUpdateListener listener) {
        message.markAsNotSent();

        runOnDbThread(() -> {
            CrispMessageRepository.update(message);

            if (!onAuthenticatedError(reason) && listener != null) {
                runOnUIThread(() -> listener.onMessageUpdateError(message, reason));
            }
        });
    }

    public final void removeMessage(CrispAPIMessageData message, MessageRemoveListener listener) {
        // Only the REST request; this path never touches the repository, whose rows are deleted by
        // the socket handler for message:removed.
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

    // The search honours matchExcluded; selectFirst runs on the list before it is delivered, and a
    // REST fetch follows when nothing is cached or a refresh is due.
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

    // Website id and normalized first names are set on the caller's thread. The website's stored
    // operators are then cleared and replaced; the clear stays even when the insert falls short,
    // in which case the listener gets error code 0.
    public void onOperatorsListed(List<CrispAPIOperatorData> operators, String websiteId, OperatorsListener listener) {
        for (CrispAPIOperatorData operator : operators) {
            operator.setWebsiteID(websiteId);

            operator.normalizeFirstname();
        }

        runOnDbThread(() -> {
            CrispOperatorRepository.clear(websiteId);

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
            // The listener receives whatever the repository returns for the website with the given
            // fingerprint excluded.
            List<CrispAPIOperatorData> operators = CrispOperatorRepository.getOpened(websiteId, excludeFingerprint);

            runOnUIThread(() -> listener.onOperatorsListed(operators));
        });
    }

    // Looks the operator up by id alone; websiteId is only used for the REST request, which
    // follows when nothing is cached or a refresh is due.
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

    public void onOperatorResolved(CrispAPIOperatorData operator, OperatorListener listener) {
        // Timestamp and normalized first name are set before saving, so the stored copy carries
        // both.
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

    // Cached profile first, then always a REST fetch.
    public final void getPeopleProfile(String websiteId, String peopleId, PeopleProfileListener listener) {
        runOnDbThread(() -> {
            CrispAPIPeopleProfileData peopleProfile = CrispPeopleProfileRepository.get(peopleId);

            if (peopleProfile != null) {
                runOnUIThread(() -> listener.onPeopleProfileResolved(peopleProfile));
            }

            runOnRESTThread(() -> CrispAPI.peopleProfile(appContext, websiteId, peopleId, listener));
        });
    }

    public final void onPeopleProfileResolved(String websiteId, CrispAPIPeopleProfileData peopleProfile, PeopleProfileListener listener) {
        // Before saving, the profile is enriched with the people data; a data error still saves
        // and reports the profile without it.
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

    // Private overload used by onPeopleProfileResolved, distinct from the public four-argument
    // updatePeopleProfile that sends a change to the server.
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

    public final void onPeopleProfileUpdated(CrispAPIPeopleProfileData peopleProfile, CrispAPIPeopleProfileUpdateBody body, PeopleProfileUpdateListener listener) {
        // Only the field named by the target is copied; the switch has no default, so other
        // targets save the profile unchanged.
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

    private void getPeopleData(String websiteId, String peopleId, PeopleDataListener listener) {
        // Runs on the caller's thread, and its result and error methods call the listener directly
        // without a UI-thread hop.
        CrispAPI.peopleData(appContext, websiteId, peopleId, listener);
    }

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

    public final void onPeopleDataUpdated(CrispAPIPeopleProfileData peopleProfile, JsonObject data, PeopleDataUpdateListener listener) {
        // The JsonObject is set on the caller's profile object before it is saved.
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

    public final void tags(String websiteId, ShortcutsTagsListener listener) {
        // Tags are cached in static state; a hit calls the listener synchronously and a REST fetch
        // follows when nothing is cached or a refresh is due.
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

        // The listener receives the list read back from the cache rather than the argument.
        runOnUIThread(() -> listener.onShortcutsTagsListed(CrispAPIShortcutTagData.getShortcutTags(websiteId)));
    }

    public final void onShortcutsTagsError(CrispAPIShortcutsTagsReason reason, ShortcutsTagsListener listener) {
        if (!onAuthenticatedError(reason)) {
            runOnUIThread(() -> listener.onShortcutsTagsError(reason));
        }
    }

    public final void getShortcuts(String websiteId, String locale, ShortcutsListener listener) {
        runOnDbThread(() -> {
            // Shortcuts are stored per locale; the download restarts from batch 1 when nothing is
            // stored or a refresh is due.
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

    private void fetchShortcuts(String websiteId, String locale, int batch, ShortcutsListener listener) {
        runOnRESTThread(() -> CrispAPI.shortcuts(appContext, websiteId, batch, locale, listener));
    }

    public final void onShortcutsListed(String websiteId, String locale, List<CrispAPIShortcutData> shortcuts, boolean isLastBatch, ShortcutsListener listener) {
        CrispAPIShortcutData.setWebsiteId(websiteId, shortcuts);

        // Downloads batch by batch: batch 1 clears the website's shortcuts, each batch must be
        // saved in full, and the next batch is requested until isLastBatch. Example: three batches
        // clear then insert, insert, insert, mark fetched and report the whole map for the locale
        // once.
        runOnDbThread(() -> {
            if (shortcutsPage == 1) {
                CrispShortcutRepository.clear(websiteId);
            }

            if (CrispShortcutRepository.insertAll(shortcuts) == shortcuts.size()) {
                if (!isLastBatch) {
                    fetchShortcuts(websiteId, locale, ++shortcutsPage, listener);
                } else {
                    CrispAPIShortcutData.setFetched(websiteId);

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


    /* ADMIN */

    public final void createShortcut(String websiteId, CrispAPIShortcutBody body, ShortcutCreateListener shortcutCreateListener) {
        runOnRESTThread(() -> CrispAPI.createShortcut(this.appContext, websiteId, body, shortcutCreateListener));
    }

    public final void onShortcutCreated(String websiteId, String shortcutId, CrispAPIShortcutBody body, ShortcutCreateListener shortcutCreateListener) {
        // Built locally from the request body and the id the server returned, then saved.
        CrispAPIShortcutData data = CrispAPIShortcutData.fromBody(shortcutId, body, websiteId);

        runOnDbThread(() -> {
            if (CrispShortcutRepository.insert(data)) {
                runOnUIThread(() -> shortcutCreateListener.onShortcutCreated(data));
            } else {
                runOnUIThread(() -> shortcutCreateListener.onShortcutCreateError(new CrispAPIShortcutCreateReason(0)));
            }
        });
    }

    public final void onShortcutCreateError(CrispAPIShortcutCreateReason reason, ShortcutCreateListener shortcutCreateListener) {
        if (onAuthenticatedError(reason)) {
            return;
        }

        runOnUIThread(() -> shortcutCreateListener.onShortcutCreateError(reason));
    }

    public final void updateShortcut(CrispAPIShortcutData data, ShortcutUpdateListener shortcutUpdateListener) {
        runOnRESTThread(() -> CrispAPI.updateShortcut(this.appContext, data, shortcutUpdateListener));
    }

    public final void onShortcutUpdated(CrispAPIShortcutData data, ShortcutUpdateListener shortcutUpdateListener) {
        runOnDbThread(() -> {
            if (CrispShortcutRepository.insert(data)) {
                runOnUIThread(() -> shortcutUpdateListener.onShortcutUpdated(data));
            } else {
                runOnUIThread(() -> shortcutUpdateListener.onShortcutUpdateError(new CrispAPIShortcutUpdateReason(0)));
            }
        });
    }

    public final void onShortcutUpdateError(CrispAPIShortcutUpdateReason reason, ShortcutUpdateListener shortcutUpdateListener) {
        if (onAuthenticatedError(reason)) {
            return;
        }

        runOnUIThread(() -> shortcutUpdateListener.onShortcutUpdateError(reason));
    }

    public final void deleteShortcut(CrispAPIShortcutData data, ShortcutDeleteListener shortcutDeleteListener) {
        runOnRESTThread(() -> CrispAPI.deleteShortcut(this.appContext, data, shortcutDeleteListener));
    }

    public final void onShortcutDeleted(CrispAPIShortcutData data, ShortcutDeleteListener shortcutDeleteListener) {
        runOnDbThread(() -> {
            // A failed local removal is reported as an error with code 0.
            if (CrispShortcutRepository.remove(data)) {
                runOnUIThread(() -> shortcutDeleteListener.onShortcutsDeleted(data));
            } else {
                runOnUIThread(() -> shortcutDeleteListener.onShortcutDeleteError(new CrispAPIShortcutDeleteReason(0)));
            }
        });
    }

    public final void onShortcutDeleteError(CrispAPIShortcutDeleteReason reason, ShortcutDeleteListener shortcutDeleteListener) {
        if (onAuthenticatedError(reason)) {
            return;
        }

        runOnUIThread(() -> shortcutDeleteListener.onShortcutDeleteError(reason));
    }

    public final void getHelpdeskLocales(String websiteId, HelpdeskLocalesListener helpdeskLocalesListener) {
        // Static cache: any cached list is posted to the UI thread, and a paged REST download
        // follows when nothing is cached or a refresh is due.
        List<String> locales = CrispAPIHelpdeskLocaleData.getLocales(websiteId);

        if (locales != null) {
            // We have some data, give it asap to listener
            runOnUIThread(() -> helpdeskLocalesListener.onHelpdeskLocalesListed(locales));
        }

        if (locales == null || CrispAPIHelpdeskLocaleData.mustBeFetched(websiteId)) {
            // We must also fetch new data
            runOnRESTThread(() -> {
                helpdeskLocalesPage = 1;
                fetchHelpdeskLocales(websiteId, 1, helpdeskLocalesListener);
            });
        }
    }

    private void fetchHelpdeskLocales(String websiteId, int page, HelpdeskLocalesListener helpdeskLocalesListener) {
        CrispAPI.helpdeskLocales(this.appContext, websiteId, page, helpdeskLocalesListener);
    }

    public final void onHelpdeskLocalesListed(String websiteId, List<CrispAPIHelpdeskLocaleData> locales, boolean endReached, HelpdeskLocalesListener helpdeskLocalesListener) {
        // Page 1 replaces the cached locales and later pages append; the next page is requested
        // until endReached, after which the merged list is reported once.
        if (this.helpdeskLocalesPage == 1) {
            // This is the first query
            CrispAPIHelpdeskLocaleData.setLocales(websiteId, locales);
        } else {
            CrispAPIHelpdeskLocaleData.addLocales(websiteId, locales);
        }

        if (endReached) {
            CrispAPIHelpdeskLocaleData.setFetched(websiteId);

            final List<String> locale = CrispAPIHelpdeskLocaleData.getLocales(websiteId);

            runOnUIThread(() -> {
                if (locale != null) {
                    helpdeskLocalesListener.onHelpdeskLocalesListed(locale);
                } else {
                    helpdeskLocalesListener.onHelpdeskLocalesError(new CrispAPIHelpdeskLocalesReason(0));
                }
            });
        } else {
            fetchHelpdeskLocales(websiteId, ++this.helpdeskLocalesPage, helpdeskLocalesListener);
        }
    }

    public final void onHelpdeskLocalesError(CrispAPIHelpdeskLocalesReason reason, HelpdeskLocalesListener helpdeskLocalesListener) {
        if (onAuthenticatedError(reason)) {
            return;
        }

        runOnUIThread(() -> helpdeskLocalesListener.onHelpdeskLocalesError(reason));
    }

    public final void getHelpdeskArticles(String websiteId, String locale, String query, HelpdeskArticlesListener helpdeskArticlesListener) {
        runOnDbThread(() -> {
            // Clears the article repository on the first query of this store instance only.
            if (firstHelpdeskArticlesQuery) {
                firstHelpdeskArticlesQuery = false;
                CrispHelpdeskArticleRepository.clearRepository();
            }

            // Articles are looked up per website, locale and query, and the fetched mark is
            // tracked for the same triple.
            List<CrispAPIHelpdeskArticleData> articles  = CrispHelpdeskArticleRepository.get(websiteId, locale, query);

            if (articles != null) {
                // We have some data from DB, give it asap to listener
                runOnUIThread(() -> helpdeskArticlesListener.onHelpdeskArticlesListed(articles));
            }

            if (articles == null || CrispAPIHelpdeskArticleData.mustBeFetched(websiteId, locale, query)) {
                // We also must fetch new data
                runOnRESTThread(() -> CrispAPI.helpdeskArticles(appContext, websiteId, locale, query, helpdeskArticlesListener));
            }

        });
    }

    public final void onHelpdeskArticlesListed(String websiteId, String locale, String query, List<CrispAPIHelpdeskArticleData> articles, HelpdeskArticlesListener helpdeskArticlesListener) {
        // Stamps website and locale onto the articles on the caller's thread; after saving, the
        // list is read back from the repository so the listener gets the stored form.
        CrispAPIHelpdeskArticleData.update(websiteId, locale, articles);

        runOnDbThread(() -> {
            if (CrispHelpdeskArticleRepository.insertAll(articles) == articles.size()) {
                CrispAPIHelpdeskArticleData.setFetched(websiteId, locale, query);
                List<CrispAPIHelpdeskArticleData> helpDeskArticles = CrispHelpdeskArticleRepository.get(websiteId, locale, query);

                runOnUIThread(() -> {
                    if (helpDeskArticles != null) {
                        helpdeskArticlesListener.onHelpdeskArticlesListed(helpDeskArticles);
                    } else {
                        helpdeskArticlesListener.onHelpdeskArticlesError(new CrispAPIHelpdeskArticlesReason(0));
                    }
                });
            } else {
                runOnUIThread(() -> helpdeskArticlesListener.onHelpdeskArticlesError(new CrispAPIHelpdeskArticlesReason(0)));
            }
        });
    }

    public final void onHelpdeskArticlesError(CrispAPIHelpdeskArticlesReason reason, HelpdeskArticlesListener helpdeskArticlesListener) {
        if (onAuthenticatedError(reason)) {
            return;
        }

        runOnUIThread(() -> helpdeskArticlesListener.onHelpdeskArticlesError(reason));
    }

    /* INBOX */

    public interface SelectedFilterListener {
        void onFilterSelected(CrispAPICommonFilterData.Filter filter);
        void onFilterSelected(CrispAPIOtherFilterData otherFilter);
    }

    // Resolution order: a selected custom filter from the repository, then the common filter in
    // preferences, and when neither exists ALL is saved and reported.
    public final void getConversationFilter(String websiteId, SelectedFilterListener selectedFilterListener) {
        runOnDbThread(() -> {
            CrispAPIOtherFilterData otherFilter = CrispFilterRepository.getSelected(websiteId);

            if (otherFilter != null) {
                runOnUIThread(() -> selectedFilterListener.onFilterSelected(otherFilter));
            } else {
                CrispPreferences preferences = CrispPreferences.getInstance();
                CrispAPICommonFilterData.Filter commonFilter = preferences.getSelectedCommonFilter(websiteId);

                if (commonFilter != null) {
                    runOnUIThread(() -> selectedFilterListener.onFilterSelected(commonFilter));
                } else {
                    preferences.setSelectedCommonFilter(websiteId, CrispAPICommonFilterData.Filter.ALL);

                    runOnUIThread(() -> selectedFilterListener.onFilterSelected(CrispAPICommonFilterData.Filter.ALL));
                }
            }
        });
    }

    public final void selectFilter(String websiteId, CrispAPIOtherFilterData otherFilter, SelectedFilterListener selectedFilterListener) {
        runOnDbThread(() -> {
            CrispPreferences preferences = CrispPreferences.getInstance();

            // The common filter is cleared before the custom one is selected, so only one kind
            // stays selected; on failure nothing is reported.
            if (preferences.setSelectedCommonFilter(websiteId, null) && CrispFilterRepository.select(websiteId, otherFilter.getFilterId())) {
                runOnUIThread(() -> selectedFilterListener.onFilterSelected(otherFilter));
            }
        });
    }

    public final void selectFilter(String websiteId, CrispAPICommonFilterData.Filter commonFilter, SelectedFilterListener selectedFilterListener) {
        runOnDbThread(() -> {
            // Custom filters are unselected first, then the common filter is saved; on failure
            // nothing is reported.
            if (CrispFilterRepository.unselectAll(websiteId)) {
                CrispPreferences preferences = CrispPreferences.getInstance();
                if (preferences.setSelectedCommonFilter(websiteId, commonFilter)) {
                    runOnUIThread(() -> selectedFilterListener.onFilterSelected(commonFilter));
                }
            }
        });
    }

    public interface AssignedFilterListener {
        void onFilterSelected(boolean unassigned);
        void onFilterSelected(CrispAPIOperatorData operator);
    }

    // With an operator id stored, the operator is read on the database thread; an unknown operator
    // resets the unassigned flag to false and reports false. Without one, the unassigned flag is
    // read and reported synchronously on the caller's thread.
    public final void getAssignedFilter(String websiteId, AssignedFilterListener assignedFilterListener) {
        CrispPreferences preferences = CrispPreferences.getInstance();

        String filteredUserId = preferences.getAssignedOperatorFilter(websiteId);

        if (filteredUserId != null) {
            runOnDbThread(() -> {
                CrispAPIOperatorData operator = CrispOperatorRepository.get(filteredUserId);

                if (operator != null) {
                    runOnUIThread(() -> assignedFilterListener.onFilterSelected(operator));
                } else {
                    preferences.setUnassignedFilter(websiteId, false);
                    runOnUIThread(() -> assignedFilterListener.onFilterSelected(false));
                }
            });
        } else {
            boolean unassigned = preferences.getUnassignedFilter(websiteId);
            assignedFilterListener.onFilterSelected(unassigned);
        }
    }

    public final void selectFilter(String websiteId, String userId, AssignedFilterListener assignedFilterListener) {
        runOnDbThread(() -> {
            // A cached operator is used directly; otherwise it is fetched, stamped and saved
            // before selection, and a fetch error leaves the filter unchanged without telling the
            // listener.
            CrispAPIOperatorData operator = CrispOperatorRepository.get(userId);

            if (operator != null) {
                // Operator is cached, use it
                selectFilter(websiteId, operator, assignedFilterListener);
            } else {
                // Operator is unknown, fetch it
                runOnRESTThread(() -> CrispAPI.operator(this.appContext, websiteId, userId, new OperatorListener() {
                    @Override
                    public void onOperatorResolved(CrispAPIOperatorData operator) {
                        operator.setTimestamp();

                        runOnDbThread(() -> {
                            if (CrispOperatorRepository.insert(operator)) {
                                selectFilter(websiteId, operator, assignedFilterListener);
                            }
                        });
                    }

                    @Override
                    public void onOperatorError(CrispAPIOperatorReason reason) {}
                }));
            }
        });
    }

    // Called on the database thread; the listener hears only when the operator id was stored in
    // preferences.
    private void selectFilter(String websiteId, CrispAPIOperatorData operator, AssignedFilterListener assignedFilterListener) {
        CrispPreferences preferences = CrispPreferences.getInstance();
        if (preferences.setAssignedOperatorFilter(websiteId, operator.getUserId())) {
            runOnUIThread(() -> assignedFilterListener.onFilterSelected(operator));
        }
    }

    public final void selectFilter(String websiteId, boolean unassigned, AssignedFilterListener assignedFilterListener) {
        runOnDbThread(() -> {
            CrispPreferences preferences = CrispPreferences.getInstance();
            if (preferences.setUnassignedFilter(websiteId, unassigned)) {
                runOnUIThread(() -> assignedFilterListener.onFilterSelected(unassigned));
            }
        });
    }

    public interface FiltersListener {
        void onFiltersListed(List<CrispAPIOtherFilterData> filters, boolean fromServer, boolean isLastPage);
        void onFiltersError(CrispAPIFilterReason reason);
        void onNextFiltersListed(List<CrispAPIOtherFilterData> filters, boolean fromServer, boolean isLastPage);
    }

    public final void getConversationFilters(String websiteId, FiltersListener filtersListener) {
        runOnDbThread(() -> {
            filtersPage = 1;

            // Cached page from the repository; a page shorter than CrispDatabase.LIMIT_DEFAULT is
            // treated as the last one.
            List<CrispAPIOtherFilterData> filters = CrispFilterRepository.getConversationPage(websiteId, filtersPage);
            if (filters != null) {
                runOnUIThread(() -> filtersListener.onFiltersListed(filters, false, filters.size() < CrispDatabase.LIMIT_DEFAULT));
            }

            // Reads filtersPage when the REST task runs.
            runOnRESTThread(() -> CrispAPI.conversationFilters(this.appContext, websiteId, this.filtersPage, filtersListener));
        });
    }

    public final void getNextConversationFilters(String websiteId, FiltersListener filtersListener) {
        runOnDbThread(() -> {
            // The page is advanced on the database thread before the local read, and the REST
            // request uses the advanced value.
            List<CrispAPIOtherFilterData> filters = CrispFilterRepository.getConversationPage(websiteId, ++filtersPage);
            if (filters != null) {
                runOnUIThread(() -> filtersListener.onNextFiltersListed(filters, false, filters.size() < CrispDatabase.LIMIT_DEFAULT));
            }

            runOnRESTThread(() -> CrispAPI.conversationFilters(appContext, websiteId, filtersPage, filtersListener));
        });
    }

    public final void onConversationFiltersListed(List<CrispAPIOtherFilterData> filters, String websiteId, FiltersListener filtersListener, boolean endReached) {
        CrispAPIOtherFilterData.setWebsiteID(websiteId, filters);

        runOnDbThread(() -> {
            // Website id stamped before saving; the callback is chosen from filtersPage as it
            // stands when the UI runnable runs.
            if (CrispFilterRepository.insertAll(filters) == filters.size()) {
                runOnUIThread(() -> {
                    if (this.filtersPage == 1) {
                        filtersListener.onFiltersListed(filters, true, endReached);
                    } else {
                        filtersListener.onNextFiltersListed(filters, true, endReached);
                    }
                });
            } else {
                runOnUIThread(() -> filtersListener.onFiltersError(new CrispAPIFilterReason(0)));
            }
        });
    }

    public final void onConversationFiltersError(CrispAPIFilterReason reason, FiltersListener filtersListener) {
        if (onAuthenticatedError(reason)) {
            return;
        }

        runOnUIThread(() -> filtersListener.onFiltersError(reason));
    }

    public interface SearchQueryListener {
        void onSearchQuerySet(String searchQuery);
    }

    public final void getSearchQuery(String websiteId, SearchQueryListener searchQueryListener) {
        CrispPreferences preferences = CrispPreferences.getInstance();

        String searchQuery = preferences.getSearchQuery(websiteId);
        // Synchronous: the listener runs on the caller's thread with the stored query.
        searchQueryListener.onSearchQuerySet(searchQuery);
    }

    public final void setSearchQuery(String websiteId, String searchQuery, SearchQueryListener searchQueryListener) {
        runOnDbThread(() -> {
            CrispPreferences preferences = CrispPreferences.getInstance();
            if (preferences.setSearchQuery(websiteId, searchQuery)) {
                runOnUIThread(() -> searchQueryListener.onSearchQuerySet(searchQuery));
            }
        });
    }

    /* VISITOR */

    public interface VisitorsCountListener {
        void onVisitorsCounted(CrispAPIVisitorsCountData count);
        void onVisitorsCountError(CrispAPIVisitorsCountReason reason);
    }

    public final void countVisitors(String websiteId, VisitorsCountListener listener) {
        runOnRESTThread(() -> CrispAPI.countVisitors(this.appContext, websiteId, listener));
    }

    public final void onVisitorsCounted(CrispAPIVisitorsCountData count, VisitorsCountListener listener) {
        runOnUIThread(() -> listener.onVisitorsCounted(count));
    }

    public final void onVisitorsCountError(CrispAPIVisitorsCountReason reason, VisitorsCountListener listener) {
        if (onAuthenticatedError(reason)) {
            return;
        }

        runOnUIThread(() -> listener.onVisitorsCountError(reason));
    }

    public interface VisitorsListener {
        void onVisitorsListed(List<CrispAPIVisitorData> visitors, boolean fromServer, boolean isLastPage);
        void onVisitorsError(CrispAPIVisitorsListReason reason);
        void onNextVisitorsListed(List<CrispAPIVisitorData> visitors, boolean fromServer, boolean isLastPage);
    }

    public final void getVisitors(String websiteId, VisitorsListener listener) {
        // The page is reset to 1 inside the REST task before requesting.
        runOnRESTThread(() -> {
            this.visitorsPage = 1;
            CrispAPI.visitors(this.appContext, websiteId, this.visitorsPage, listener);
        });
    }

    public final void getNextVisitors(String websiteId, VisitorsListener listener) {
        // Pre-increment: the request uses the next page number.
        runOnRESTThread(() -> CrispAPI.visitors(this.appContext, websiteId, ++this.visitorsPage, listener));
    }

    public final void onVisitorsListed(String websiteId, List<CrispAPIVisitorData> visitors, VisitorsListener listener, boolean endReached) {
        // The first-page decision is taken once at call time, so the clear and the callback choice
        // agree even if visitorsPage changes afterwards.
        boolean clear = this.visitorsPage == 1;

        for (CrispAPIVisitorData visitor : visitors) {
            visitor.setWebsiteId(websiteId);
        }

        runOnDbThread(() -> {
            if (clear) {
                // Page 1 replaces the website's stored visitors instead of adding to them.
                CrispVisitorRepository.clear(websiteId);
            }

            if (CrispVisitorRepository.insertAll(visitors) == visitors.size()) {
                runOnUIThread(() -> {
                    if (clear) {
                        listener.onVisitorsListed(visitors, true, endReached);
                    } else {
                        listener.onNextVisitorsListed(visitors, true, endReached);
                    }
                });
            } else {
                runOnUIThread(() -> listener.onVisitorsError(new CrispAPIVisitorsListReason(0)));
            }
        });
    }

    public final void onVisitorsError(CrispAPIVisitorsListReason reason, VisitorsListener listener) {
        if (onAuthenticatedError(reason)) {
            return;
        }

        runOnUIThread(() -> listener.onVisitorsError(reason));
    }

    public interface VisitorsPinpointListener {
        void onVisitorsPinpointMapped(List<CrispAPIVisitorsMapPinpointData> pinpoints, boolean allVisitors);
        void onVisitorsPinpointError(CrispAPIVisitorsMapPinpointReason reason);
    }

    public final void pinpointVisitors(String websiteId, VisitorsPinpointListener listener) {
        runOnRESTThread(() -> CrispAPI.pinpointVisitors(this.appContext, websiteId, listener));
    }

    public final void pinpointVisitors(String websiteId, Float centerLatitude, Float centerLongitude, Float centerRadius, VisitorsPinpointListener listener) {
        runOnRESTThread(() -> CrispAPI.pinpointVisitors(this.appContext, websiteId, centerLatitude, centerLongitude, centerRadius, listener));
    }

    public final void onVisitorsPinpointMapped(List<CrispAPIVisitorsMapPinpointData> visitors, boolean allVisitors, VisitorsPinpointListener listener) {
        // Pinpoints are prepared by initData before the listener sees them.
        CrispAPIVisitorsMapPinpointData.initData(visitors);

        runOnUIThread(() -> listener.onVisitorsPinpointMapped(visitors, allVisitors));
    }

    public final void onVisitorsPinpointError(CrispAPIVisitorsMapPinpointReason reason, VisitorsPinpointListener listener) {
        if (onAuthenticatedError(reason)) {
            return;
        }

        runOnUIThread(() -> listener.onVisitorsPinpointError(reason));
    }

    /* Conversations */

    public interface BatchReadListener {
        void onBatchRead(List<String> sessionIds);
        void onBatchReadError(CrispAPIBatchReadReason reason);
    }

    public final void markAllConversationsAsRead(String websiteId, BatchReadListener listener) {
        // Passes null as the session list to the batch request.
        markConversationsAsRead(websiteId, null, listener);
    }

    public final void markConversationsAsRead(String websiteId, List<String> sessionIds, BatchReadListener listener) {
        runOnRESTThread(() -> CrispAPI.markConversationsAsRead(appContext, websiteId, sessionIds, listener));
    }

    public final void onBatchRead(String websiteId, List<String> sessionIds, BatchReadListener listener) {
        runOnDbThread(() -> {
            // Marks the sessions' messages read in storage, reports success, then cancels their
            // notifications; conversation rows are not changed here.
            if (CrispMessageRepository.markMessagesAsRead(websiteId, sessionIds)) {
                runOnUIThread(() -> listener.onBatchRead(sessionIds));

                // Try to remove notifications associated with those sessions
                CrispNotificationService.cancelNotificationForSessions(appContext, sessionIds);
            } else {
                runOnUIThread(() -> listener.onBatchReadError(new CrispAPIBatchReadReason(0)));
            }
        });
    }

    public interface ShortcutCreateListener {
        void onShortcutCreated(CrispAPIShortcutData data);
        void onShortcutCreateError(CrispAPIShortcutCreateReason reason);
    }

    public interface ShortcutUpdateListener {
        void onShortcutUpdated(CrispAPIShortcutData data);
        void onShortcutUpdateError(CrispAPIShortcutUpdateReason reason);
    }

    public interface ShortcutDeleteListener {
        void onShortcutsDeleted(CrispAPIShortcutData data);
        void onShortcutDeleteError(CrispAPIShortcutDeleteReason reason);
    }

    public interface HelpdeskArticlesListener {
        void onHelpdeskArticlesListed(List<CrispAPIHelpdeskArticleData> articles);
        void onHelpdeskArticlesError(CrispAPIHelpdeskArticlesReason reason);
    }

    public interface HelpdeskLocalesListener {
        void onHelpdeskLocalesListed(List<String> locales);
        void onHelpdeskLocalesError(CrispAPIHelpdeskLocalesReason reason);
    }

    private static final String LOG_TAG = "STORE";

    public interface BatchResolveListener {

        void onBatchResolved(List<String> sessionIds);

        void onBatchResolveError(CrispAPIBatchResolveReason reason);
    }

    public interface NotificationSettingsListener {

        void onNotificationSettingsResolved(CrispAPINotificationSettingsData data);

        void onNotificationSettingsError(CrispAPINotificationSettingsReason reason);
    }

    public interface NotificationSettingsUpdateListener {

        void onNotificationSettingsUpdated(CrispAPINotificationSettingsData data);

        void onNotificationSettingsUpdateError(CrispAPINotificationSettingsUpdateReason reason);
    }

    public final void onBatchReadError(CrispAPIBatchReadReason reason, BatchReadListener listener) {
        if (onAuthenticatedError(reason)) {
            // Ignore
        } else {
            // Resume thread
            runOnUIThread(() -> listener.onBatchReadError(reason));
        }
    }

    public final void resolveAllConversations(String websiteId, BatchResolveListener listener) {
        resolveConversations(websiteId, null, listener);
    }

    public final void resolveConversations(String websiteId, List<String> sessionIds, BatchResolveListener listener) {
        runOnRESTThread(() -> CrispAPI.resolveConversations(appContext, websiteId, sessionIds, listener));
    }

    public final void onBatchResolved(String websiteId, List<String> sessionIds, BatchResolveListener listener) {
        runOnDbThread(() -> {
            // Resolves the listed conversations in storage, reports them and cancels their
            // notifications; a storage failure gives error code 0.
            if (CrispConversationRepository.resolveConversations(websiteId, sessionIds)) {
                runOnUIThread(() -> listener.onBatchResolved(sessionIds));
                CrispNotificationService.cancelNotificationForSessions(appContext, sessionIds);
            } else {
                runOnUIThread(() -> listener.onBatchResolveError(new CrispAPIBatchResolveReason(0)));
            }
        });
    }

    public final void onBatchResolveError(CrispAPIBatchResolveReason reason, BatchResolveListener listener) {
        if (onAuthenticatedError(reason)) {
            // Ignore
        } else {
            runOnUIThread(() -> listener.onBatchResolveError(reason));
        }
    }

    public final void searchGifs(String query) {
        // Only sends the request; results come back through the socket as media:animation:listed
        // and are posted as GifsListedEvent.
        runOnRESTThread(() -> CrispAPI.gifs(appContext, query));
    }

    public final boolean isUploading() {
        // True from the moment an upload is accepted until its success or error clears the pending
        // body.
        return currentBucketURLBody != null;
    }

    // Accepts one upload at a time: a call while another is pending returns without telling either
    // listener. The URL request is sent only if the socket for the body's website is connected;
    // otherwise the body stays pending and onConnect sends it later.
    public final void uploadAttachment(CrispAPIBucketURLGenerateBody bucketURLBody,
            BucketURLListener bucketURLListener, MessageSendListener messageSendListener) {
        // Only one upload at a time
        synchronized (uploadLock) {
            if (isUploading()) {
                return;
            }

            currentBucketURLBody = bucketURLBody;
            currentBucketURLListener = bucketURLListener;
            currentMessageSendListener = messageSendListener;
        }

        FirebaseCrashlytics.getInstance().log("CrispStore - uploadAttachment: " + bucketURLBody.toJson());

        runOnSocketThread(() -> {
            if (CrispSocket.isSocketConnected(bucketURLBody.getWebsiteId())) {
                runOnRESTThread(() -> {
                    FirebaseCrashlytics.getInstance().log("RESTThread - uploadAttachment: " + bucketURLBody.getId());
                    CrispAPI.generateBucketURL(appContext, bucketURLBody);
                });
            } else {
                FirebaseCrashlytics.getInstance().log("SocketThread - uploadAttachment: postpone generateBucketURL " + bucketURLBody.getId());
            }
        });
    }

    // Same single-upload rule as uploadAttachment, but registers a profile update listener and
    // checks the socket with the no-argument isSocketConnected.
    public final void uploadAvatar(CrispAPIBucketURLGenerateBody bucketURLBody,
            BucketURLListener bucketURLListener, UserProfileUpdateListener userProfileUpdateListener) {
        // Only one upload at a time
        synchronized (uploadLock) {
            if (isUploading()) {
                return;
            }

            currentBucketURLBody = bucketURLBody;
            currentBucketURLListener = bucketURLListener;
            currentUserProfileUpdateListener = userProfileUpdateListener;
        }

        FirebaseCrashlytics.getInstance().log("CrispStore - uploadAvatar: " + bucketURLBody.toJson());

        runOnSocketThread(() -> {
            if (CrispSocket.isSocketConnected()) {
                runOnRESTThread(() -> {
                    FirebaseCrashlytics.getInstance().log("RESTThread - uploadAvatar: " + bucketURLBody.getId());
                    CrispAPI.generateBucketURL(appContext, bucketURLBody);
                });
            } else {
                FirebaseCrashlytics.getInstance().log("SocketThread - uploadAvatar: postpone generateBucketURL " + bucketURLBody.getId());
            }
        });
    }

    // A code of -1 maps to UNSUPPORTED and every other code to SERVER; code 0, for example, gives
    // SERVER.
    public final void onBucketURLError(CrispAPIBucketURLGenerateReason reason) {
        final BucketURLError bucketURLError;

        // Get error code
        if (reason.getCode() != -1) {
            bucketURLError = BucketURLError.SERVER;
        } else {
            bucketURLError = BucketURLError.UNSUPPORTED;
        }

        onBucketURLError(bucketURLError);
    }

    // Clears every upload field under the lock first, so a new upload can start, then reports on
    // the UI thread; with no listener the error is posted as BucketURLErrorEvent.
    public final void onBucketURLError(BucketURLError error) {
        final CrispAPIBucketURLGenerateBody bucketURLBody;
        final BucketURLListener bucketURLListener;

        // Reset pending upload
        synchronized (uploadLock) {
            bucketURLBody = currentBucketURLBody;
            currentBucketURLBody = null;
            bucketURLListener = currentBucketURLListener;
            currentBucketURLListener = null;
            currentMessageSendListener = null;
            currentUserProfileUpdateListener = null;
        }

        FirebaseCrashlytics.getInstance().log("CrispStore - onBucketURLError: "
            + (bucketURLBody != null ? bucketURLBody.getId() : null) + " (" + error.name() + ")");

        // Resume UI thread
        runOnUIThread(() -> {
            FirebaseCrashlytics.getInstance().log("UIThread - onBucketURLError: "
                + (bucketURLBody != null ? bucketURLBody.getId() : null) + " (" + error.name() + ")");

            if (bucketURLListener != null) {
                bucketURLListener.onBucketURLError(error);
            } else {
                EventBus.getDefault().post(new BucketURLErrorEvent(error));
                // Records a non-fatal exception with Crashlytics to track the absent listener;
                // nothing is thrown.
                FirebaseCrashlytics.getInstance().recordException(new NullPointerException("Attempt to invoke interface method 'CrispStore$BucketURLListener.onBucketURLError' on a null object reference"));
            }
        });
    }

    // Acts only when the event matches the pending body. The generated URLs are recorded on that
    // body, which onConnect checks through isGenerated, and the listeners are captured under the
    // lock so the upload continues with them even if the fields change later.
    private void onBucketURLGenerated(BucketURLGeneratedEvent event) {
        final URL downloadURL;
        final CrispAPIBucketURLGenerateBody bucketURLBody;
        final BucketURLListener bucketURLListener;
        final MessageSendListener messageSendListener;
        final UserProfileUpdateListener userProfileUpdateListener;

        synchronized (uploadLock) {
            if (currentBucketURLBody == null || !event.matches(currentBucketURLBody)) {
                // Generated URL is not for currently active bucket; ignore
                return;
            }

            downloadURL = event.getDownloadURL();
            URL uploadURL = event.getUploadURL();
            currentBucketURLBody.setGeneratedURLs(downloadURL, uploadURL);
            bucketURLBody = currentBucketURLBody;
            bucketURLListener = currentBucketURLListener;
            messageSendListener = currentMessageSendListener;
            userProfileUpdateListener = currentUserProfileUpdateListener;
        }

        FirebaseCrashlytics.getInstance().log("CrispStore - onBucketURLGenerated: " + event.toJson());

        // The support check, size check and upload start run on the REST pool rather than on the
        // socket callback.
        runOnRESTThread(() -> {
            FirebaseCrashlytics.getInstance().log("RESTThread - onBucketURLGenerated: " + event.toJson());

            if (event.isSupported()) {
                // The body's declared size is compared with the limit the event carries; too large
                // ends the upload with LIMIT_EXCEEDED.
                if (event.exceedsSizeLimit(bucketURLBody.getSize())) {
                    // Limit exceeded?
                    onBucketURLError(BucketURLError.LIMIT_EXCEEDED);
                } else {
                    // Start uploading the file
                    new BucketURLUploadAsyncTask(bucketURLBody).execute(appContext, new BucketURLUploadAsyncTask.Callback<Integer>() {
                        // The upload fields are cleared before anything else so another upload can
                        // begin; the listener is then told on the UI thread and, in the same
                        // callback, the uploaded file is used according to the body's namespace.
                        @Override
                        public void onSuccess() {
                            // Reset pending upload
                            synchronized (uploadLock) {
                                currentBucketURLBody = null;
                                currentBucketURLListener = null;
                                currentMessageSendListener = null;
                                currentUserProfileUpdateListener = null;
                            }

                            FirebaseCrashlytics.getInstance().log("BucketURLUploadAsyncTask - onSuccess: " + bucketURLBody.getId());

                            // Resume UI thread
                            runOnUIThread(() -> {
                                FirebaseCrashlytics.getInstance().log("UIThread - onBucketURLSuccess: " + bucketURLBody.getId());

                                if (bucketURLListener != null) {
                                    // Update registered delegate
                                    bucketURLListener.onBucketURLSuccess();
                                } else {
                                    EventBus.getDefault().post(new BucketURLSuccessEvent());
                                    FirebaseCrashlytics.getInstance().recordException(new NullPointerException("Attempt to invoke interface method 'CrispStore$BucketURLListener.onBucketURLSuccess' on a null object reference"));
                                }
                            });

                            switch (bucketURLBody.getNamespace()) {
                                case UPLOAD -> {
                                    // Send upload event via the proper content according to namespace
                                    final String mimetype = bucketURLBody.getMimeType();
                                    final CrispAPIMessageContent content;

                                    // Only the exact type audio/x-m4a becomes an audio message
                                    // with the body's duration; any other type, such as audio/mp4,
                                    // is sent as a file with its name and type.
                                    if ("audio/x-m4a".equals(mimetype)) {
                                        // Send audio
                                        content = new CrispAPIMessageAudioContent(downloadURL, bucketURLBody.getDuration());
                                    } else {
                                        // Send file
                                        String name = bucketURLBody.getName();

                                        content = new CrispAPIMessageFileContent(name, downloadURL, mimetype);
                                    }

                                    CrispAPIMessageData data;

                                    // The upload becomes an operator message for the body's
                                    // website, session and user, sent through sendMessage so it is
                                    // stored before the request.
                                    data = CrispAPIMessageData.operatorMessage(bucketURLBody.getWebsiteId(),
                                        bucketURLBody.getSessionid(),
                                        content,
                                        bucketURLBody.getUser());
                                    sendMessage(data, messageSendListener);
                                }

                                case AVATAR -> {
                                    // Send avatar update with the corresponding namespace data
                                    CrispAPIUserProfileUpdateBody body = CrispAPIUserProfileUpdateBody.avatar(downloadURL.toString());
                                    // The avatar URL goes through the normal profile update path
                                    // as an avatar update body.
                                    updateUserProfile(body, userProfileUpdateListener);
                                }

                                default -> {
                                }
                            }
                        }

                        @Override
                        public void onError(Integer errorCode) {
                            FirebaseCrashlytics.getInstance().log("BucketURLUploadAsyncTask - onError: " + bucketURLBody.getId() + " (" + errorCode + ")");

                            BucketURLError bucketURLError;

                            // Connection errors map to SERVER; every other code maps to RETRIEVE.
                            if (errorCode == BucketURLUploadAsyncTask.CODE_CONNECTION_ERROR) {
                                bucketURLError = BucketURLError.SERVER;
                            } else {
                                bucketURLError = BucketURLError.RETRIEVE;
                            }

                            onBucketURLError(bucketURLError);
                        }
                    });
                }
            } else {
                // File type not supported
                onBucketURLError(BucketURLError.UNSUPPORTED);
            }
        });
    }

    // Without a listener the translation is only stored on the message's content, not sent.
    public final void translate(CrispAPIMessageData data, String fromLocale, String toLocale) {
        translateThenSend(data, fromLocale, toLocale, null);
    }

    public final void translateThenSend(CrispAPIMessageData data, String fromLocale, String toLocale,
            MessageSendListener listener) {
        // The message content must be text; other content makes this cast throw before anything is
        // recorded.
        String text = ((CrispAPIMessageTextContent) data.getContent()).getText();
        CrispAPITranslateBody body = new CrispAPITranslateBody(text, fromLocale, toLocale);

        // Keep track of the translation until its result comes back
        pendingTranslations.put(body.getId(), new PendingTranslation(data, fromLocale, toLocale, listener));

        // The pending entry is stored before the request so the socket result can find it by body
        // id.
        runOnRESTThread(() -> CrispAPI.translate(appContext, data.getWebsiteId(), body));
    }

    public final void translateThenUpdate(CrispAPIMessageData data, CrispAPIMessageTextContent content,
            String fromLocale, String toLocale, MessageUpdateListener listener) {
        // Translates a replacement text; the new content is kept in the pending entry and applied
        // to the message only when the result comes back.
        String text = content.getText();
        CrispAPITranslateBody body = new CrispAPITranslateBody(text, fromLocale, toLocale);

        pendingTranslations.put(body.getId(), new PendingTranslation(data, content, fromLocale, toLocale, listener));

        runOnRESTThread(() -> CrispAPI.translate(appContext, data.getWebsiteId(), body));
    }

    public final void translate(CrispAPIMessageData data, String text, String fromLocale, String toLocale) {
        // Translates loose text; the message only supplies the website id, and the result is
        // posted as TextTranslatedEvent.
        CrispAPITranslateBody body = new CrispAPITranslateBody(text, fromLocale, toLocale);

        pendingTranslations.put(body.getId(), new PendingTranslation(text, fromLocale, toLocale));

        runOnRESTThread(() -> CrispAPI.translate(appContext, data.getWebsiteId(), body));
    }

    // Unknown ids are ignored. When the error clears the session the listeners stay silent;
    // otherwise send and update listeners hear a -30 failure on the UI thread. The entry is
    // removed in either case.
    public final void onTranslationError(String transId, CrispAPITranslateReason reason) {
        // Fetch translation info
        PendingTranslation pendingTranslation = pendingTranslations.get(transId);

        // Process pending translation
        if (pendingTranslation != null) {
            if (onAuthenticatedError(reason)) {
                // Ignore
            } else {
                // Resume as failed send
                final MessageSendListener sendListener = pendingTranslation.getSendListener();
                final MessageUpdateListener updateListener = pendingTranslation.getUpdateListener();

                if (sendListener != null) {
                    // A failed translation is reported as a send error with code -30 and a null
                    // previousFingerprint, so the send is not attempted.
                    runOnUIThread(() -> sendListener.onMessageSentError(
                        pendingTranslation.getMessage(),
                        null,
                        new CrispAPIMessageSendReason(-30)
                    ));
                }

                // Resume as failed update
                if (updateListener != null) {
                    runOnUIThread(() -> updateListener.onMessageUpdateError(
                        pendingTranslation.getMessage(),
                        new CrispAPIMessageUpdateReason(-30)
                    ));
                }
            }

            // Remove pending translation
            pendingTranslations.remove(transId);
        }
    }

    // Branches on what the entry holds: send, update, or store the translation on the message; an
    // entry with only source text posts the translated text. The entry is removed afterwards.
    private void onTranslationProcessed(TranslationProcessedEvent event) {
        final String transId = event.getId();

        // Fetch translation info
        PendingTranslation pendingTranslation = pendingTranslations.get(transId);

        // Process pending translation
        if (pendingTranslation != null) {
            final CrispAPIMessageData data = pendingTranslation.getMessage();
            final String sourceText = pendingTranslation.getText();

            if (data != null) {
                final MessageSendListener sendListener = pendingTranslation.getSendListener();
                final MessageUpdateListener updateListener = pendingTranslation.getUpdateListener();

                CrispAPIMessageTextContent content;

                // The update path translates the separate content object from translateThenUpdate;
                // the other paths write into the message's own text content.
                if (updateListener != null) {
                    // Update existing message (local-only)
                    content = pendingTranslation.getContent();
                } else {
                    // Use the message's own content
                    content = (CrispAPIMessageTextContent) data.getContent();
                }

                String translatedText = event.getText();
                String sourceLocale = pendingTranslation.getFromLocale();
                String targetLocale = pendingTranslation.getToLocale();

                if (sendListener != null) {
                    // Set translated text and send message
                    content.setText(translatedText);
                    // The message is flagged translated and counted once in analytics before being
                    // sent through sendMessage.
                    data.setTranslated(true);
                    AmplitudeWrapper.getInstance().trackOnce(AmplitudeWrapper.Tag.SENDING_MESSAGE_TRANSLATED);
                    sendMessage(data, sendListener);
                } else if (updateListener != null) {
                    // Set translated text and update message
                    content.setText(translatedText);
                    // updateMessage sets this content on the message and saves it before the REST
                    // update.
                    updateMessage(data, content, updateListener);
                } else {
                    // Store translation (local-only)
                    content.setTranslation(sourceLocale, targetLocale, translatedText);
                    // Update message
                    runOnDbThread(() -> {
                        // Local-only path: the text was left as is and the translation stored
                        // beside it with both locales; the message is then saved and announced.
                        if (CrispMessageRepository.insert(data)) {
                            EventBus.getDefault().post(new MessageTranslatedEvent(data));
                        }
                    });
                }
            } else if (sourceText != null) {
                String translatedText = event.getText();
                EventBus.getDefault().post(new TextTranslatedEvent(translatedText));
            }

            // Remove pending translation
            pendingTranslations.remove(transId);
        }
    }

    public final void getNotificationSettings(NotificationSettingsListener listener) {
        // Static cache: a cached copy is delivered on the UI thread and a REST fetch follows when
        // nothing is cached or a refresh is due.
        CrispAPINotificationSettingsData data = CrispAPINotificationSettingsData.get();

        // Serve cached settings first
        if (data != null) {
            runOnUIThread(() -> listener.onNotificationSettingsResolved(data));
        }

        if (data == null || CrispAPINotificationSettingsData.mustBeFetched()) {
            runOnRESTThread(() -> CrispAPI.getNotificationSettings(appContext, listener));
        }
    }

    public final void onNotificationSettingsResolved(CrispAPINotificationSettingsData data,
            NotificationSettingsListener listener) {
        // Caches the settings, mirrors the sound flag into preferences and marks them fetched
        // before telling the listener.
        CrispAPINotificationSettingsData.set(data);
        CrispPreferences.getInstance().setNotificationPlaySound(data.isSounds());
        CrispAPINotificationSettingsData.setFetched();

        runOnUIThread(() -> listener.onNotificationSettingsResolved(data));
    }

    public final void onNotificationSettingsError(CrispAPINotificationSettingsReason reason,
            NotificationSettingsListener listener) {
        if (onAuthenticatedError(reason)) {
            // Ignore
        } else {
            runOnUIThread(() -> listener.onNotificationSettingsError(reason));
        }
    }

    public final void updateNotificationSettings(CrispAPINotificationSettingsUpdateBody body,
            NotificationSettingsUpdateListener listener) {
        runOnRESTThread(() -> CrispAPI.updateNotificationSettings(appContext, body, listener));
    }

    public final void onNotificationSettingsUpdated(CrispAPINotificationSettingsUpdateBody body,
            NotificationSettingsUpdateListener listener) {
        // The change is applied to the cached settings and the listener gets whatever get returns
        // afterwards.
        CrispAPINotificationSettingsData.update(body);
        CrispAPINotificationSettingsData data = CrispAPINotificationSettingsData.get();

        runOnUIThread(() -> listener.onNotificationSettingsUpdated(data));
    }

    public final void onNotificationSettingsUpdateError(CrispAPINotificationSettingsUpdateReason reason,
            NotificationSettingsUpdateListener listener) {
        if (onAuthenticatedError(reason)) {
            // Ignore
        } else {
            runOnUIThread(() -> listener.onNotificationSettingsUpdateError(reason));
        }
    }

    public final void addNotificationProvider(String token) {
        // Registers the push token; success needs no local change and only errors come back.
        runOnRESTThread(() -> CrispAPI.addNotificationProvider(appContext, token));
    }

    public final void onNotificationAddError(CrispAPINotificationProviderAddReason reason) {
        onAuthenticatedError(reason);
    }

    public final void onNotificationRemoveError(CrispAPINotificationProviderRemoveReason reason) {
        onAuthenticatedError(reason);
    }

    // Returns true when the error cleared the session (code -3)
    private boolean onAuthenticatedError(CrispAPIReason reason) {
        // Every error is logged at error level. Only a reason whose code equals
        // INVALID_SESSION_CODE clears the session, and callers then skip their listener.
        Log.e(LOG_TAG, "ERROR: " + reason.getCode() + " (" + reason.getValue() + ")");

        if (reason.getCode() == CrispAPIReason.INVALID_SESSION_CODE) {
            clearSession();
            return true;
        }

        return false;
    }

    private static boolean runOnUIThread(Runnable runnable) {
        // Delegates to CrispApplication; the boolean it returns is ignored by every caller here.
        return CrispApplication.runOnUIThread(runnable);
    }


    // submit keeps any exception thrown by the task inside the returned Future, and callers here
    // discard the Future, so nothing rethrows it; the same holds for the socket and REST
    // executors.
    private static Future<?> runOnDbThread(Runnable runnable) {
        return dbExeService.submit(runnable);
    }

    private static Future<?> runOnSocketThread(Runnable runnable) {
        return socketExeService.submit(runnable);
    }

    private static Future<?> runOnRESTThread(Runnable runnable) {
        return RESTExeService.submit(runnable);
    }

    public final void onNotificationAdded() {
    }

    public final void onNotificationRemoved() {
    }

    public final void onTranslationRequested() {
    }

    // One waiting translation in one of three shapes: loose text, a message to send, or a message
    // with replacement content to update; the constructor used decides which fields are null, and
    // onTranslationProcessed branches on that.
    private static final class PendingTranslation {

        @Nullable
        private CrispAPIMessageData message = null;

        @Nullable
        private CrispAPIMessageTextContent content = null;

        @Nullable
        private final String text;

        @Nullable
        private final String translateFrom;

        @NonNull
        private final String translateTo;

        @Nullable
        private final MessageSendListener sendListener;

        @Nullable
        private final MessageUpdateListener updateListener;

        private PendingTranslation(@NonNull String translateText, @Nullable String fLoc, @NonNull String tLoc) {
            text = translateText;
            translateFrom = fLoc;
            translateTo = tLoc;
            sendListener = null;
            updateListener = null;
        }

        /**
         * translate(data, from, to) passes a null send listener here, which onTranslationProcessed
         * reads as the store-only case.
         */
        private PendingTranslation(@NonNull CrispAPIMessageData data, @Nullable String fLoc,
                                   @NonNull String tLoc, @NonNull MessageSendListener sendListener) {
            message = data;
            text = null;
            translateFrom = fLoc;
            translateTo = tLoc;
            this.sendListener = sendListener;
            updateListener = null;
        }

        private PendingTranslation(@NonNull CrispAPIMessageData data, @NonNull CrispAPIMessageTextContent content,
                                   @Nullable String fLoc, @NonNull String tLoc, @NonNull MessageUpdateListener updateListener) {
            message = data;
            this.content = content;
            text = null;
            translateFrom = fLoc;
            translateTo = tLoc;
            sendListener = null;
            this.updateListener = updateListener;
        }

        @Nullable
        public final CrispAPIMessageData getMessage() {
            return message;
        }

        @Nullable
        public final CrispAPIMessageTextContent getContent() {
            return content;
        }

        @Nullable
        public final String getText() {
            return text;
        }

        @Nullable
        public final String getFromLocale() {
            return translateFrom;
        }

        @NonNull
        public final String getToLocale() {
            return translateTo;
        }

        public final @Nullable
        MessageSendListener getSendListener() {
            return sendListener;
        }

        public final @Nullable
        MessageUpdateListener getUpdateListener() {
            return updateListener;
        }

    }
}
