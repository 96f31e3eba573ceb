package im.crisp.app.store;

import android.content.Context;
import im.crisp.app.CrispNotificationService;
import im.crisp.app.database.CrispPreferences;
import im.crisp.app.database.CrispPreferencesV1;
import im.crisp.app.database.repositories.CrispAvailabilityRepository;
import im.crisp.app.database.repositories.CrispConversationRepository;
import im.crisp.app.database.repositories.CrispUserProfileRepository;
import im.crisp.app.database.repositories.CrispWebsiteRepository;
import im.crisp.app.network.bus.conversation.ConversationUpdatedEvent;
import im.crisp.app.network.rest.CrispAPI;
import im.crisp.app.network.serial.body.CrispAPIConversationAssignBody;
import im.crisp.app.network.serial.data.CrispAPIAvailabilityStatusData;
import im.crisp.app.network.serial.data.CrispAPIOperatorData;
import im.crisp.app.network.serial.data.CrispAPIPluginSubscriptionData;
import im.crisp.app.network.serial.data.CrispAPIUserProfileData;
import im.crisp.app.network.serial.data.CrispAPIUserTokenGenerateData;
import im.crisp.app.network.serial.data.CrispAPIWebsiteData;
import im.crisp.app.network.serial.data.conversation.CrispAPIConversationData;
import im.crisp.app.network.serial.data.filter.CrispAPICommonFilterData;
import im.crisp.app.network.serial.data.filter.CrispAPIOtherFilterData;
import im.crisp.app.network.serial.reason.CrispAPIAvailabilityStatusReason;
import im.crisp.app.network.serial.reason.CrispAPIConversationAssignReason;
import im.crisp.app.network.serial.reason.CrispAPIConversationBlockReason;
import im.crisp.app.network.serial.reason.CrispAPIConversationCreateReason;
import im.crisp.app.network.serial.reason.CrispAPIConversationInitiateReason;
import im.crisp.app.network.serial.reason.CrispAPIConversationReason;
import im.crisp.app.network.serial.reason.CrispAPIConversationsReason;
import im.crisp.app.network.serial.reason.CrispAPIPluginsSubscriptionReason;
import im.crisp.app.network.serial.reason.CrispAPIUserProfileReason;
import im.crisp.app.network.serial.reason.CrispAPIUserTokenConfigureReason;
import im.crisp.app.network.serial.reason.CrispAPIUserTokenGenerateReason;
import im.crisp.app.network.serial.reason.CrispAPIUserTokenUnconfigureReason;
import im.crisp.app.network.serial.reason.CrispAPIUserTokenVerifyReason;
import im.crisp.app.network.serial.reason.CrispAPIWebsitesReason;

import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CrispStore {
    private final Context appContext;
    /**
     * Current page for conversation paging. getConversations sets it to 1 and getNextConversations
     * increments it, both on the REST thread. onConversationsListed then reads it on the UI
     * thread.
     */
    private int conversationsPage;

    public interface UserProfileListener {
        void onUserProfileResolved(final CrispAPIUserProfileData userProfileData);

        void onUserProfileError(final CrispAPIUserProfileReason reason);
    }

    public interface UserTokenGenerateListener {
        void onUserTokenGenerated(final String secretKey);

        void onUserTokenError(final CrispAPIUserTokenGenerateReason reason);
    }

    public final void onUserTokenGenerated(final CrispAPIUserTokenGenerateData tokenGenerateData,
                                           final UserTokenGenerateListener listener) {
        runOnUIThread(() -> listener.onUserTokenGenerated(tokenGenerateData.getSecretKey()));
    }

    public final void onUserTokenGenerateError(final CrispAPIUserTokenGenerateReason tokenGenerateReason,
                                               final UserTokenGenerateListener listener) {
        // Every error handler follows this rule: when onAuthenticatedError returns true, the
        // listener is not called.
        if (!onAuthenticatedError(tokenGenerateReason)) {
            runOnUIThread(() -> listener.onUserTokenError(tokenGenerateReason));
        }
    }

    public interface UserTokenVerifyListener {
        void onUserTokenVerified(boolean valid);

        void onUserTokenVerifyError(final CrispAPIUserTokenVerifyReason reason);
    }

    public final void verifyToken(final String websiteId, final String userToken,
                                  final UserTokenVerifyListener listener) {
        runOnRESTThread(() -> CrispAPI.verifyToken(appContext, websiteId, userToken, listener));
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

    public final void onUserTokenConfigured(final UserTokenConfigureListener listener) {
        // The server-side change is already done when this runs. The fresh profile is reloaded and
        // stored with tokenConfigured set to true, so the local copy matches the server. Failure
        // to load or store is reported as a configure error with code 0.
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

    public final void onUserTokenUnconfigured(final UserTokenUnconfigureListener listener) {
        // Mirrors onUserTokenConfigured, but sets tokenConfigured to false, and on success passes
        // the updated profile to the listener.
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

    public final void getAvailability(final AvailabilityListener listener) {
        // Cache-then-network pattern. When the database holds a cached value, the listener may be
        // called twice: first with the cached value, then again once the REST response is stored.
        // When nothing is cached, only the network result arrives.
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

    public final void onAvailabilityResolved(final CrispAPIAvailabilityStatusData availabilityStatusData,
                                             final AvailabilityListener listener) {
        runOnDbThread(() -> {
            // The network value is delivered only after it is stored. A storage failure is
            // reported as an availability error with code 0, even though the fetch itself
            // succeeded.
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

    public final void getSelectedWebsite(final SelectedWebsiteListener listener) {
        runOnDbThread(() -> {
            final CrispAPIWebsiteData selectedWebsiteData = CrispWebsiteRepository.getSelected();
            // This may deliver null when no website is selected. onWebsiteSelectionError is never
            // used on this path.
            runOnUIThread(() -> listener.onWebsiteSelected(selectedWebsiteData));
        });
    }

    public final void selectWebsite(final String websiteId) {
        selectWebsite(websiteId, null);
    }

    public final void selectWebsite(final String websiteId, final SelectedWebsiteListener listener) {
        runOnDbThread(() -> {
            // Persist selection in database and preferences, then read it back
            final CrispAPIWebsiteData selectedWebsiteData = CrispWebsiteRepository.select(websiteId)
                    && CrispPreferences.getInstance().setSelectedWebsite(websiteId)
                    ? CrispWebsiteRepository.getSelected() : null;

            // A null listener is allowed, as with the one-argument overload. The selection is
            // still persisted, but no result is reported.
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

    public final void getWebsites(final WebsitesListener listener) {
        getWebsites(true, true, listener);
    }

    public final void getWebsitesFromCache(final WebsitesListener listener) {
        getWebsites(true, false, listener);
    }

    public final void fetchWebsites(final WebsitesListener listener) {
        getWebsites(false, true, listener);
    }

    /**
     * fromCache delivers the stored list through onWebsitesListed, which writes it back and
     * recomputes the selection. fromNetwork queues a REST fetch afterwards, so with both flags set
     * the listener can be called twice.
     */
    private void getWebsites(final boolean fromCache, final boolean fromNetwork,
                             final WebsitesListener listener) {
        runOnDbThread(() -> {
            // Get websites from database
            if (fromCache) {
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
            // This runs before the repository write on purpose. It marks one element of
            // websitesData as selected, so insertAll stores that flag with the rows.
            final String selectedWebsiteId = selectWebsite(websitesData);

            // Store websites and selection, or clear them all when none is left
            if ((!websitesData.isEmpty()
                    && CrispWebsiteRepository.insertAll(websitesData) == websitesData.size()
                    && CrispPreferences.getInstance().setSelectedWebsite(selectedWebsiteId))
                    || (websitesData.isEmpty()
                    && CrispWebsiteRepository.clear() > -1
                    && CrispPreferences.getInstance().setSelectedWebsite(null))) {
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

    /**
     * Picks the website to mark as selected. It returns null only for an empty list. Otherwise it
     * marks exactly one element of the list as selected and returns its id. Priority goes to the
     * id stored as selected in the database, then to the legacy preferences value, then to the
     * first element.
     */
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
            // This is reached when there was no previous id or the previous website is no longer
            // listed. The list is non-empty here, so index 0 exists.
            selectedWebsiteData = websitesData.get(0);
        }

        selectedWebsiteData.setSelected(true);
        return selectedWebsiteData.getId();
    }

    public interface WebsiteListener {
        void onWebsiteResolved(final CrispAPIWebsiteData websiteData);
    }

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
            // The database is refreshed from the network only when the website is absent and
            // fetching is allowed. The follow-up lookup goes through getWebsiteFromCache, which
            // passes false, so a website still missing after the refresh resolves to null instead
            // of fetching again. If the refresh fails, the listener is never called.
            if (websiteDataFromDb == null && fetchIfMissing) {
                // Refresh websites from REST API, then read the website from database again
                getWebsites(false, true, new WebsitesListener() {
                    @Override
                    public void onWebsitesListed(final List<CrispAPIWebsiteData> websitesData) {
                        getWebsiteFromCache(websiteId, listener);
                    }

                    @Override
                    public void onWebsitesError(final CrispAPIWebsitesReason reason) {}
                });
            } else {
                // The result may be null when the website is not stored and fetchIfMissing is
                // false. WebsiteListener has no error callback, so null is the only "not found"
                // signal.
                runOnUIThread(() -> listener.onWebsiteResolved(websiteDataFromDb));
            }
        });
    }

    public interface PluginsSubscriptionListener {
        void onPluginsSubscriptionListed(final String websiteId,
                                         final List<CrispAPIPluginSubscriptionData.Plugin> plugins);

        void onPluginsSubscriptionError(final CrispAPIPluginsSubscriptionReason reason);
    }

    public final void getPluginsSubscription(final String websiteId,
                                             final PluginsSubscriptionListener listener) {
        // Try to get cached plugins
        final List<CrispAPIPluginSubscriptionData.Plugin> plugins =
                CrispAPIPluginSubscriptionData.getPlugins(websiteId);
        // Cached plugins are used only when present and not flagged for refetch. This branch calls
        // the listener synchronously on the caller's thread, unlike the network path, which
        // reports through runOnUIThread.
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
        // setPlugins both caches the subscription data for this website and returns the plugin
        // list delivered to the listener.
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

    public interface ConversationsListener {
        void onConversationsListed(final List<CrispAPIConversationData> conversationsData,
                                   final boolean firstFound, final boolean canLoadMore);

        void onNextConversationsListed(final List<CrispAPIConversationData> conversationsData,
                                       final boolean firstFound, final boolean canLoadMore);

        void onConversationsError(final CrispAPIConversationsReason reason);
    }

    public final void getConversations(final String websiteId,
                                       final CrispAPICommonFilterData.Filter filterStatus,
                                       final CrispAPIOtherFilterData filterUnread,
                                       final boolean filterResolved, final CrispAPIOperatorData operator,
                                       final String query,
                                       final ConversationsListener listener) {
        runOnRESTThread(() -> {
            // Reset pagination current page number
            conversationsPage = 1;

            // Fetch first conversations page from REST API
            CrispAPI.conversations(appContext, websiteId, filterStatus, filterUnread, filterResolved, operator, query,
                    conversationsPage, listener);
        });
    }

    public final void getNextConversations(final String websiteId,
                                           final CrispAPICommonFilterData.Filter filterStatus,
                                           final CrispAPIOtherFilterData filterUnread,
                                           final boolean filterResolved, final CrispAPIOperatorData operator,
                                           final String query,
                                           final ConversationsListener listener) {
        runOnRESTThread(() -> {
            // Increment pagination current page number
            conversationsPage += 1;

            // Fetch next conversations page from REST API
            CrispAPI.conversations(appContext, websiteId, filterStatus, filterUnread, filterResolved, operator, query,
                    conversationsPage, listener);
        });
    }

    /**
     * Which listener callback fires depends on conversationsPage as read when the UI runnable
     * runs, not on the page that was requested. A getConversations or getNextConversations call
     * made in between changes which callback is chosen. Value 1 selects onConversationsListed, any
     * other value selects onNextConversationsListed.
     */
    public final void onConversationsListed(final List<CrispAPIConversationData> conversationsData,
                                            final ConversationsListener listener, final boolean canLoadMore) {
        runOnDbThread(() -> {
            // Update conversations data in database
            if (CrispConversationRepository.insertAll(conversationsData) == conversationsData.size()) {
                runOnUIThread(() -> {
                    // Notify listener on UI thread
                    if (conversationsPage == 1) {
                        listener.onConversationsListed(conversationsData, true, canLoadMore);
                    } else {
                        listener.onNextConversationsListed(conversationsData, true, canLoadMore);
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
        void onConversationCreated(final String sessionId, final String nonce);

        void onConversationCreateError(final CrispAPIConversationCreateReason reason);
    }

    public final void createConversation(final String websiteId,
                                         final ConversationCreateListener listener) {
        runOnRESTThread(() -> CrispAPI.createConversation(appContext, websiteId, listener));
    }

    public final void onConversationCreated(final String sessionId, final String nonce,
                                            final ConversationCreateListener listener) {
        runOnUIThread(() -> listener.onConversationCreated(sessionId, nonce));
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

    public final void onConversationAssigned(final CrispAPIConversationData conversationData,
                                             final CrispAPIConversationAssignBody conversationAssignData,
                                             final ConversationAssignListener listener) {
        // The assigned operator is set on the passed object before the database write. The
        // caller's instance therefore reflects the new assignment even if the insert fails.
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

    public interface ConversationListener {
        void onConversationResolved(final CrispAPIConversationData conversationData);

        void onConversationError(final CrispAPIConversationReason reason);
    }

    public final void getConversation(final String websiteId, final String sessionId,
                                      final ConversationListener listener) {
        // By default, create a new conversation when none exists
        getConversation(websiteId, sessionId, true, listener);
    }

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

    public final void onConversationResolved(final CrispAPIConversationData conversationData,
                                             final ConversationListener listener) {
        runOnDbThread(() -> {
            // The network copy replaces the cached one. If it cannot be stored, the listener gets
            // an error with code 0, even though a cached value may already have been delivered.
            if (CrispConversationRepository.insert(conversationData)) {
                runOnUIThread(() -> listener.onConversationResolved(conversationData));
            } else {
                runOnUIThread(() -> listener.onConversationError(new CrispAPIConversationReason(0)));
            }
        });
    }

    public final void onConversationNotFoundError(final String websiteId, final String sessionId,
                                                  final boolean create, final ConversationListener listener) {
        // When create is true, a missing conversation is turned into an initiate request instead
        // of an error. Otherwise the failure is reported through onConversationError with code -7.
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
        CrispAPI.initiateConversation(appContext, websiteId, sessionId, listener);
    }

    public final void onConversationInitiateError(final CrispAPIConversationInitiateReason reason,
                                                  final ConversationListener listener) {
        if (!onAuthenticatedError(reason)) {
            // An initiate failure reaches ConversationListener as a conversation error that
            // carries the same code, because the listener has no initiate-specific callback.
            runOnUIThread(() -> listener.onConversationError(new CrispAPIConversationReason(reason.getCode())));
        }
    }

    public final void blockConversation(final CrispAPIConversationData conversationData, final boolean blocked) {
        runOnRESTThread(() -> CrispAPI.blockConversation(appContext, conversationData, blocked));
    }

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
                    // Only blocking dismisses the conversation's notification. Unblocking leaves
                    // notifications as they are.
                    CrispNotificationService.cancelNotificationForSessions(appContext,
                            Collections.singletonList(conversationData.getSessionId()));
                }
            }
        });
    }

    /**
     * Block errors have no listener. Only the authenticated-error handling is applied, and its
     * result is ignored.
     */
    public final void onConversationBlockError(final CrispAPIConversationBlockReason reason) {
        onAuthenticatedError(reason);
    }
}
