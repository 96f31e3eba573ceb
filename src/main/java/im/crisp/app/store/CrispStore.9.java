package im.crisp.app.store;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import im.crisp.app.network.serial.data.CrispAPIAvailabilityStatusData;
import im.crisp.app.network.serial.data.CrispAPILoginData;
import im.crisp.app.network.serial.data.CrispAPINotificationSettingsData;
import im.crisp.app.network.serial.data.CrispAPIOperatorData;
import im.crisp.app.network.serial.data.CrispAPIPluginSubscriptionData;
import im.crisp.app.network.serial.data.CrispAPIScheduleData;
import im.crisp.app.network.serial.data.CrispAPIUserProfileData;
import im.crisp.app.network.serial.data.CrispAPIWebsiteData;
import im.crisp.app.network.serial.data.conversation.CrispAPIConversationData;
import im.crisp.app.network.serial.data.conversation.CrispAPIConversationPage;
import im.crisp.app.network.serial.data.filter.CrispAPICommonFilterData;
import im.crisp.app.network.serial.data.filter.CrispAPIOtherFilterData;
import im.crisp.app.network.serial.data.helpdesk.CrispAPIHelpdeskArticleData;
import im.crisp.app.network.serial.data.message.CrispAPIMessageData;
import im.crisp.app.network.serial.data.message.content.CrispAPIMessageTextContent;
import im.crisp.app.network.serial.data.people.CrispAPIPeopleDataData;
import im.crisp.app.network.serial.data.people.CrispAPIPeopleProfileData;
import im.crisp.app.network.serial.data.shortcut.CrispAPIShortcutData;
import im.crisp.app.network.serial.data.visitor.CrispAPIVisitorData;
import im.crisp.app.network.serial.data.visitor.CrispAPIVisitorsCountData;
import im.crisp.app.network.serial.data.visitor.CrispAPIVisitorsMapPinpointData;
import im.crisp.app.network.serial.reason.CrispAPIAvailabilityStatusReason;
import im.crisp.app.network.serial.reason.CrispAPIBatchReadReason;
import im.crisp.app.network.serial.reason.CrispAPIBatchResolveReason;
import im.crisp.app.network.serial.reason.CrispAPIConversationAssignReason;
import im.crisp.app.network.serial.reason.CrispAPIConversationCreateReason;
import im.crisp.app.network.serial.reason.CrispAPIConversationEmailTranscriptRequestReason;
import im.crisp.app.network.serial.reason.CrispAPIConversationMetaUpdateReason;
import im.crisp.app.network.serial.reason.CrispAPIConversationPagesReason;
import im.crisp.app.network.serial.reason.CrispAPIConversationParticipantsSetReason;
import im.crisp.app.network.serial.reason.CrispAPIConversationPurgeRequestReason;
import im.crisp.app.network.serial.reason.CrispAPIConversationReadUpdateReason;
import im.crisp.app.network.serial.reason.CrispAPIConversationReason;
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
import im.crisp.app.network.serial.reason.CrispAPINotificationSettingsReason;
import im.crisp.app.network.serial.reason.CrispAPINotificationSettingsUpdateReason;
import im.crisp.app.network.serial.reason.CrispAPIOperatorReason;
import im.crisp.app.network.serial.reason.CrispAPIOperatorsReason;
import im.crisp.app.network.serial.reason.CrispAPIPeopleDataReason;
import im.crisp.app.network.serial.reason.CrispAPIPeopleDataUpdateReason;
import im.crisp.app.network.serial.reason.CrispAPIPeopleProfileReason;
import im.crisp.app.network.serial.reason.CrispAPIPeopleProfileUpdateReason;
import im.crisp.app.network.serial.reason.CrispAPIPluginsSubscriptionReason;
import im.crisp.app.network.serial.reason.CrispAPIRecoverReason;
import im.crisp.app.network.serial.reason.CrispAPIScheduleGetReason;
import im.crisp.app.network.serial.reason.CrispAPIScheduleUpdateReason;
import im.crisp.app.network.serial.reason.CrispAPIShortcutCreateReason;
import im.crisp.app.network.serial.reason.CrispAPIShortcutDeleteReason;
import im.crisp.app.network.serial.reason.CrispAPIShortcutUpdateReason;
import im.crisp.app.network.serial.reason.CrispAPIShortcutsReason;
import im.crisp.app.network.serial.reason.CrispAPIShortcutsTagsReason;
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
import im.crisp.app.network.serial.reason.CrispAPIWebsitesReason;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Central store for the app's API work. It holds three static executors and the listener
 * interfaces that callers implement to receive results or typed failure reasons. The executors are
 * static, so every instance shares the same threads, and none of them is ever shut down.
 */
@SuppressWarnings("unused")
public class CrispStore {

    // Database and socket work run serially; REST calls run in parallel.
    private static final ExecutorService dbExeService = Executors.newSingleThreadExecutor();
    /**
     * This is a single thread, so socket tasks run one at a time in the order they were submitted.
     * Replacing it with a pool would let socket work interleave.
     */
    private static final ExecutorService socketExeService = Executors.newSingleThreadExecutor();
    /**
     * A cached pool makes a new thread whenever every existing thread is busy, so the number of
     * concurrent REST calls has no upper bound. Threads that sit idle are reclaimed, so a quiet
     * pool costs nothing.
     */
    private static final ExecutorService RESTExeService = Executors.newCachedThreadPool();

    /**
     * Queues the task behind every earlier database task. An exception thrown inside the task is
     * captured in the returned Future rather than thrown to the caller. It is lost unless someone
     * calls get() on that Future.
     */
    private static Future<?> runOnDbThread(Runnable runnable) {
        return dbExeService.submit(runnable);
    }

    /**
     * Socket work gets its own thread, separate from the database thread. A long database task
     * therefore never delays a socket task, and the reverse also holds.
     */
    private static Future<?> runOnSocketThread(Runnable runnable) {
        return socketExeService.submit(runnable);
    }

    /**
     * Tasks submitted here may run at the same time as each other. Any shared state they touch
     * must tolerate concurrent access.
     */
    private static Future<?> runOnRESTThread(Runnable runnable) {
        return RESTExeService.submit(runnable);
    }

    /**
     * These three callbacks have empty bodies, so calling them has no effect.
     */
    public final void onNotificationAdded() {
    }

    public final void onNotificationRemoved() {
    }

    public final void onTranslationRequested() {
    }

    /**
     * Callers get exactly one outcome per login. Either a session is created, or the login stops
     * because a token or a confirmation is needed, or it fails with a reason.
     */
    public interface LoginListener {
        void onSessionCreated(@NonNull CrispAPILoginData data);

        void onTokenRequired();

        void onConfirmRequired();

        void onLoginError(@NonNull CrispAPILoginReason reason);
    }

    public interface SessionListener {
        void onSessionResolved(@NonNull CrispAPILoginData data);
    }

    /**
     * After onSessionDeleted, callers should treat the session as gone.
     */
    public interface LogoutListener {
        void onSessionDeleted();

        void onLogoutError(@NonNull CrispAPILogoutReason reason);
    }

    public interface ConversationListener {
        void onConversationResolved(@NonNull CrispAPIConversationData data);

        void onConversationError(@NonNull CrispAPIConversationReason reason);
    }

    public interface UserAccountDeleteListener {
        void onUserAccountDeleted();

        void onUserAccountDeleteError(@NonNull CrispAPIUserAccountDeleteReason reason);
    }

    public interface UserProfileListener {
        void onUserProfileResolved(@NonNull CrispAPIUserProfileData data);

        void onUserProfileError(@NonNull CrispAPIUserProfileReason reason);
    }

    public interface UserScheduleListener {
        void onUserScheduleResolved(@NonNull CrispAPIScheduleData data);

        void onUserScheduleError(@NonNull CrispAPIScheduleGetReason reason);
    }

    public interface UserScheduleUpdateListener {
        void onUserScheduleUpdated(@NonNull CrispAPIScheduleData data);

        void onUserScheduleUpdateError(@NonNull CrispAPIScheduleUpdateReason reason);
    }

    /**
     * Success here means only that the recovery email was sent, so no data is returned.
     */
    public interface RecoverListener {
        void onEmailSent();

        void onRecoverError(@NonNull CrispAPIRecoverReason reason);
    }

    public interface UserProfileUpdateListener {
        void onUserProfileUpdated(@NonNull CrispAPIUserProfileData data);

        void onUserProfileUpdateError(@NonNull CrispAPIUserProfileUpdateReason reason);
    }

    /**
     * Both this listener and UserTokenUnconfigureListener receive the profile data from before the
     * change. Callers should not read the token state from it.
     */
    public interface UserTokenListener {
        void onUserTokenResolved(@NonNull CrispAPIUserProfileData originalProfileData);

        void onUserTokenError(@NonNull CrispAPIUserTokenReason reason);
    }

    public interface UserTokenGenerateListener {
        void onUserTokenGenerated(@NonNull String userToken);

        void onUserTokenError(@NonNull CrispAPIUserTokenGenerateReason reason);
    }

    /**
     * A completed check reports its result through the boolean argument. A request that fails goes
     * to the error callback instead, so false does not mean failure.
     */
    public interface UserTokenVerifyListener {
        void onUserTokenVerified(boolean success);

        void onUserTokenVerifyError(@NonNull CrispAPIUserTokenVerifyReason reason);
    }

    public interface UserTokenConfigureListener {

        void onUserTokenConfigured();

        void onUserTokenConfigureError(@NonNull CrispAPIUserTokenConfigureReason reason);

    }

    public interface UserTokenUnconfigureListener {

        void onUserTokenUnconfigured(@NonNull CrispAPIUserProfileData originalProfileData);

        void onUserTokenUnconfigureError(@NonNull CrispAPIUserTokenUnconfigureReason reason);

    }

    public interface AvailabilityListener {
        void onAvailabilityResolved(@NonNull CrispAPIAvailabilityStatusData data);

        void onAvailabilityError(@NonNull CrispAPIAvailabilityStatusReason reason);
    }

    /**
     * On error this reuses CrispAPIWebsitesReason, the same reason type that WebsitesListener
     * uses.
     */
    public interface SelectedWebsiteListener {
        void onWebsiteSelected(@NonNull CrispAPIWebsiteData website);

        void onWebsiteSelectionError(@NonNull CrispAPIWebsitesReason reason);
    }

    public interface WebsitesListener {
        void onWebsitesListed(@NonNull List<CrispAPIWebsiteData> websites);

        void onWebsitesError(@NonNull CrispAPIWebsitesReason reason);
    }

    /**
     * This listener has no error callback, so it can only ever report success.
     */
    public interface WebsiteListener {
        void onWebsiteResolved(@NonNull CrispAPIWebsiteData website);
    }

    public interface PluginsSubscriptionListener {

        /**
         * The list of plugins is delivered together with the locale it was fetched for. Callers
         * can use the locale to drop results that no longer match the current locale.
         */
        void onPluginsSubscriptionListed(@NonNull String locale,
                                         @NonNull List<CrispAPIPluginSubscriptionData.Plugin> plugins);

        void onPluginsSubscriptionError(@NonNull CrispAPIPluginsSubscriptionReason reason);

    }

    /**
     * onConversationsListed delivers the first page. onNextConversationsListed delivers later
     * pages, which should be appended rather than used to replace the list. Both pass hasPrevious
     * and hasNext so the caller knows whether more pages exist in each direction.
     * ConversationPagesListener and FiltersListener follow the same pattern.
     */
    public interface ConversationsListener {
        void onConversationsListed(@NonNull List<CrispAPIConversationData> conversations,
                                   boolean hasPrevious, boolean hasNext);

        void onNextConversationsListed(@NonNull List<CrispAPIConversationData> conversations,
                                       boolean hasPrevious, boolean hasNext);

        void onConversationsError(@NonNull CrispAPIConversationsReason reason);
    }

    public interface ConversationCreateListener {
        /**
         * Only the ids of the new conversation are returned, not its full data.
         */
        void onConversationCreated(@NonNull String websiteId, @NonNull String sessionId);

        void onConversationCreateError(@NonNull CrispAPIConversationCreateReason reason);
    }

    public interface ConversationAssignListener {
        void onConversationAssigned(@NonNull CrispAPIConversationData data);

        void onConversationAssignError(@NonNull CrispAPIConversationAssignReason reason);
    }

    /**
     * There are two success overloads. The one without arguments carries no conversation data, so
     * implementers must handle both.
     */
    public interface ConversationMetaUpdateListener {
        void onConversationMetaUpdated();

        void onConversationMetaUpdated(@NonNull CrispAPIConversationData data);

        void onConversationMetaUpdateError(@NonNull CrispAPIConversationMetaUpdateReason reason);
    }

    public interface ConversationParticipantsSetListener {
        void onConversationParticipantsSet(@NonNull CrispAPIConversationData data);

        void onConversationParticipantsSetError(@NonNull
                                                CrispAPIConversationParticipantsSetReason reason);
    }

    public interface ConversationStateUpdateListener {
        void onConversationStateUpdated(@NonNull CrispAPIConversationData data);

        void onConversationStateUpdateError(@NonNull CrispAPIConversationStateUpdateReason reason);
    }

    public interface ConversationEmailTranscriptRequestListener {
        void onConversationEmailTranscriptRequested(@NonNull CrispAPIConversationData data);

        void onConversationEmailTranscriptError(@NonNull
                                                CrispAPIConversationEmailTranscriptRequestReason reason);
    }

    /**
     * This listener and ConversationTranslateStateUpdateListener report failures with the generic
     * CrispAPIConversationReason rather than a dedicated update reason.
     */
    public interface ConversationDetectedLocaleUpdateListener {
        void onConversationDetectedLocaleUpdated(@NonNull CrispAPIConversationData data);

        void onConversationDetectedLocaleUpdateError(@NonNull CrispAPIConversationReason reason);
    }

    public interface ConversationTranslateStateUpdateListener {
        void onConversationTranslateStateUpdated(@NonNull CrispAPIConversationData data);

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
        void onConversationsDataSuggestedListed(@NonNull List<String> words);

        void onConversationsDataSuggestedError(@NonNull CrispAPIConversationsDataSuggestReason reason);
    }

    public interface ConversationsSuggestedSegmentsListener {
        void onConversationsSuggestedSegmentsListed(@NonNull List<String> segments);

        void onConversationsSuggestedSegmentsError(@NonNull
                                                   CrispAPIConversationsSuggestedSegmentsReason reason);
    }

    public interface ConversationPagesListener {
        void onConversationPagesListed(@NonNull List<CrispAPIConversationPage> conversationPages,
                                       boolean hasPrevious, boolean hasNext);

        void onNextConversationPagesListed(@NonNull List<CrispAPIConversationPage> conversationPages,
                                           boolean hasPrevious, boolean hasNext);

        void onConversationPagesError(@NonNull CrispAPIConversationPagesReason reason);
    }

    /**
     * Failures are reported as a BucketURLError constant instead of an API reason object.
     */
    public interface BucketURLListener {
        void onBucketURLSuccess();

        void onBucketURLError(@NonNull BucketURLError errorType);

        @SuppressWarnings("unused")
        enum BucketURLError {
            LAUNCH, RETRIEVE, UNSUPPORTED, LIMIT_EXCEEDED, SERVER;
        }
    }

    /**
     * The first load calls onMessagesListed with hasNext. Loading older messages calls
     * onPreviousMessagesListed with hasPrevious. In both cases hasMax is passed as well.
     */
    public interface MessagesListener {
        void onMessagesListed(@NonNull List<CrispAPIMessageData> messages, boolean hasNext,
                              boolean hasMax);

        void onPreviousMessagesListed(@NonNull List<CrispAPIMessageData> messages, boolean hasPrevious,
                                      boolean hasMax);

        void onMessagesError(@NonNull CrispAPIMessagesReason reason);
    }

    /**
     * This is a success-only callback with no error path. MessageListener, OperatorsOpenedListener
     * and SessionListener all follow this pattern.
     */
    public interface MessageListener {
        void onMessageResolved(@NonNull CrispAPIMessageData data);
    }

    /**
     * A message can be stored locally through onMessageStored before the send result arrives. Both
     * onMessageSent and onMessageSentError carry the message data and a fingerprint that may be
     * null, so the caller can match the result to the message it stored.
     */
    public interface MessageSendListener {
        void onMessageStored(@NonNull CrispAPIMessageData data);

        void onMessageSent(@NonNull CrispAPIMessageData data, Long fingerprint);

        void onMessageSentError(@NonNull CrispAPIMessageData data, Long fingerprint,
                                @NonNull CrispAPIMessageSendReason reason);
    }

    public interface MessageUpdateListener {
        void onMessageUpdated(@NonNull CrispAPIMessageData data);

        void onMessageStored(@NonNull CrispAPIMessageData data);

        /**
         * The error callback passes back the message the update was for, so the caller can restore
         * or mark that entry.
         */
        void onMessageUpdateError(@NonNull CrispAPIMessageData data,
                                  @NonNull CrispAPIMessageUpdateReason reason);
    }

    public interface MessageRemoveListener {
        void onMessageRemoved(@NonNull CrispAPIMessageData data);

        void onMessageRemoveError(@NonNull CrispAPIMessageData data,
                                  @NonNull CrispAPIMessageRemoveReason reason);
    }

    public interface OperatorsListener {
        void onOperatorsListed(@NonNull List<CrispAPIOperatorData> data);

        void onOperatorsError(@NonNull CrispAPIOperatorsReason reason);
    }

    public interface OperatorsOpenedListener {
        void onOperatorsListed(@NonNull List<CrispAPIOperatorData> data);
    }

    public interface OperatorListener {
        void onOperatorResolved(@NonNull CrispAPIOperatorData data);

        void onOperatorError(@NonNull CrispAPIOperatorReason reason);
    }

    public interface PeopleDataListener {
        void onPeopleDataResolved(@NonNull CrispAPIPeopleDataData data);

        void onPeopleDataError(@NonNull CrispAPIPeopleDataReason reason);
    }

    public interface PeopleProfileListener {
        void onPeopleProfileResolved(@NonNull CrispAPIPeopleProfileData data);

        void onPeopleProfileError(@NonNull CrispAPIPeopleProfileReason reason);
    }

    public interface PeopleProfileUpdateListener {
        void onPeopleProfileUpdated(@NonNull CrispAPIPeopleProfileData data);

        void onPeopleProfileUpdateError(@NonNull CrispAPIPeopleProfileUpdateReason reason);
    }

    /**
     * On success this receives profile data, CrispAPIPeopleProfileData, and not a
     * CrispAPIPeopleDataData.
     */
    public interface PeopleDataUpdateListener {
        void onPeopleDataUpdated(@NonNull CrispAPIPeopleProfileData data);

        void onPeopleDataUpdateError(@NonNull CrispAPIPeopleDataUpdateReason reason);
    }

    public interface ShortcutsTagsListener {
        void onShortcutsTagsListed(@NonNull List<String> data);

        void onShortcutsTagsError(@NonNull CrispAPIShortcutsTagsReason shortcutsTagsReason);
    }

    public interface ShortcutsListener {
        /**
         * Shortcuts are delivered already grouped, with each tag as a map key.
         */
        void onShortcutsListed(@NonNull Map<String, List<CrispAPIShortcutData>> shortcutsByTag);

        void onShortcutsError(@NonNull CrispAPIShortcutsReason reason);
    }

    public interface ShortcutCreateListener {
        void onShortcutCreated(@NonNull CrispAPIShortcutData shortcutData);

        void onShortcutCreateError(@NonNull CrispAPIShortcutCreateReason reason);
    }

    public interface ShortcutUpdateListener {
        void onShortcutUpdated(@NonNull CrispAPIShortcutData shortcutData);

        void onShortcutUpdateError(@NonNull CrispAPIShortcutUpdateReason reason);
    }

    public interface ShortcutDeleteListener {
        void onShortcutsDeleted(@NonNull CrispAPIShortcutData shortcutData);

        void onShortcutDeleteError(@NonNull CrispAPIShortcutDeleteReason reason);
    }

    public interface HelpdeskLocalesListener {
        void onHelpdeskLocalesListed(@NonNull List<String> data);

        void onHelpdeskLocalesError(@NonNull CrispAPIHelpdeskLocalesReason reason);
    }

    public interface HelpdeskArticlesListener {
        void onHelpdeskArticlesListed(@NonNull List<CrispAPIHelpdeskArticleData> data);

        void onHelpdeskArticlesError(@NonNull CrispAPIHelpdeskArticlesReason reason);
    }

    /**
     * There are two overloads, one for each kind of filter. Implementers must handle both.
     */
    public interface SelectedFilterListener {
        void onFilterSelected(@NonNull CrispAPIOtherFilterData filter);

        void onFilterSelected(@NonNull CrispAPICommonFilterData.Filter filter);
    }

    public interface FiltersListener {
        void onFiltersListed(@NonNull List<CrispAPIOtherFilterData> filters, boolean hasPrevious,
                             boolean hasNext);

        void onNextFiltersListed(@NonNull List<CrispAPIOtherFilterData> filters, boolean hasPrevious,
                                 boolean hasNext);

        void onFiltersError(@NonNull CrispAPIFilterReason reason);
    }

    /**
     * An operator of null and the boolean overload both exist. The boolean overload is the one
     * that signals a choice about unassigned conversations.
     */
    public interface AssignedFilterListener {
        void onFilterSelected(@Nullable CrispAPIOperatorData operator);

        void onFilterSelected(boolean unassigned);
    }

    public interface SearchQueryListener {
        void onSearchQuerySet(@NonNull String query);
    }

    public interface VisitorsCountListener {
        void onVisitorsCounted(@NonNull CrispAPIVisitorsCountData count);

        void onVisitorsCountError(@NonNull CrispAPIVisitorsCountReason reason);
    }

    /**
     * The first page comes through onVisitorsListed with hasNext. The next pages come through
     * onNextVisitorsListed, which passes hasPrevious instead.
     */
    public interface VisitorsListener {
        void onVisitorsListed(@NonNull List<CrispAPIVisitorData> visitors, boolean hasNext,
                              boolean hasMax);

        void onNextVisitorsListed(@NonNull List<CrispAPIVisitorData> visitors, boolean hasPrevious,
                                  boolean hasMax);

        void onVisitorsError(@NonNull CrispAPIVisitorsListReason reason);
    }

    public interface VisitorsPinpointListener {
        /**
         * isExpired is passed alongside the pinpoints, so the caller can decide how to treat data
         * that may be stale.
         */
        void onVisitorsPinpointMapped(@NonNull List<CrispAPIVisitorsMapPinpointData> unclusteredData,
                                      boolean isExpired);

        void onVisitorsPinpointError(@NonNull CrispAPIVisitorsMapPinpointReason reason);
    }

    public interface BatchReadListener {
        /**
         * This listener and BatchResolveListener receive only the session ids that were actually
         * updated. That list may be shorter than the list that was requested.
         */
        void onBatchRead(@NonNull List<String> updatedSessionIds);

        void onBatchReadError(@NonNull CrispAPIBatchReadReason reason);
    }

    public interface BatchResolveListener {
        void onBatchResolved(@NonNull List<String> updatedSessionIds);
        void onBatchResolveError(@NonNull CrispAPIBatchResolveReason reason);
    }

    public interface NotificationSettingsListener {
        void onNotificationSettingsResolved(@NonNull CrispAPINotificationSettingsData data);

        void onNotificationSettingsError(@NonNull CrispAPINotificationSettingsReason reason);
    }

    public interface NotificationSettingsUpdateListener {
        void onNotificationSettingsUpdated(@NonNull CrispAPINotificationSettingsData data);

        void onNotificationSettingsUpdateError(@NonNull CrispAPINotificationSettingsUpdateReason reason);
    }

    /**
     * Holds the inputs for a single translation request. It takes one of three shapes, each fixed
     * by the constructor used. A shape made from raw text has text set and no message or listener.
     * A send shape has a message and a sendListener, with text left null. An update shape has a
     * message, its content and an updateListener, with text left null. In every shape at most one
     * listener is non-null, and translateTo is always set.
     */
    private static final class PendingTranslation {

        /**
         * message and content are not final, unlike the other fields. The constructors that do not
         * take them leave them at their default of null.
         */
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

        /**
         * This is the raw-text shape. There is no message and no listener, so the result has to be
         * delivered some other way.
         */
        private PendingTranslation(@NonNull String translateText, @Nullable String fLoc, @NonNull String tLoc) {
            text = translateText;
            translateFrom = fLoc;
            translateTo = tLoc;
            sendListener = null;
            updateListener = null;
        }

        /**
         * This is the send shape. The listener receives the outcome of sending the message.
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

        /**
         * This is the update shape. content is the text content being edited, and updateListener
         * receives the result.
         */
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

        /**
         * This returns null when no source locale was given. translateTo, in contrast, is never
         * null.
         */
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
