/*
 * Connects local chat actions, the socket and the UI. Local actions become outbound socket events,
 * inbound socket events become DataCache updates, and the results go out to registered
 * EventsListener objects. Most mutating methods read the session or a message from the DataCache
 * singleton, change it, and save it with a setter that returns a success flag. Only on success do
 * they ask CrispSocket for the socket and send the matching event, often followed by a
 * StorageSyncUpdateEvent. Inbound events enter through onEvent, which switches on the event name;
 * a fromSync flag marks messages replayed from a joined session's stored history, so no
 * acknowledgements or storage syncs are sent back for them. Listeners are held weakly, and a Timer
 * rescans pending outgoing messages every 5 s, marking as failed those older than 30 s.
 */
package im.crisp.client.internal.network;

import android.util.Log;

import com.google.gson.JsonObject;

import im.crisp.client.Crisp;
import im.crisp.client.data.Company;
import im.crisp.client.data.SessionEvent;
import im.crisp.client.internal.cache.DataCache;
import im.crisp.client.internal.data.Channels;
import im.crisp.client.internal.data.ChatMessage;
import im.crisp.client.internal.data.ChatSessionState;
import im.crisp.client.internal.data.Participant;
import im.crisp.client.internal.data.Settings;
import im.crisp.client.internal.data.content.AnimationContent;
import im.crisp.client.internal.data.content.Content;
import im.crisp.client.internal.data.content.FileContent;
import im.crisp.client.internal.error.InitializationError;
import im.crisp.client.internal.error.SessionError;
import im.crisp.client.internal.network.events.InboundEvent;
import im.crisp.client.internal.network.events.OutboundEvent;
import im.crisp.client.internal.network.events.inbound.BucketUrlUploadGeneratedEvent;
import im.crisp.client.internal.network.events.inbound.ComposeReceivedEvent;
import im.crisp.client.internal.network.events.inbound.HelpdeskArticleSearchedEvent;
import im.crisp.client.internal.network.events.inbound.HelpdeskArticleSuggestedEvent;
import im.crisp.client.internal.network.events.inbound.MediaAnimationListedEvent;
import im.crisp.client.internal.network.events.inbound.MessageAcknowledgeReadSendEvent;
import im.crisp.client.internal.network.events.inbound.MessageReceivedEvent;
import im.crisp.client.internal.network.events.inbound.MessageRemovedEvent;
import im.crisp.client.internal.network.events.inbound.MessageSentEvent;
import im.crisp.client.internal.network.events.inbound.MessageUpdatedEvent;
import im.crisp.client.internal.network.events.inbound.SessionJoinedEvent;
import im.crisp.client.internal.network.events.inbound.SettingsEvent;
import im.crisp.client.internal.network.events.inbound.WebsiteUsersAvailableEvent;
import im.crisp.client.internal.network.events.outbound.BucketUrlUploadGenerateEvent;
import im.crisp.client.internal.network.events.outbound.ComposeSendEvent;
import im.crisp.client.internal.network.events.outbound.HelpdeskArticleSearchEvent;
import im.crisp.client.internal.network.events.outbound.HelpdeskArticleSuggestEvent;
import im.crisp.client.internal.network.events.outbound.MediaAnimationListEvent;
import im.crisp.client.internal.network.events.outbound.MessageAcknowledgeDeliveredEvent;
import im.crisp.client.internal.network.events.outbound.MessageAcknowledgePendingEvent;
import im.crisp.client.internal.network.events.outbound.MessageAcknowledgeReadReceivedEvent;
import im.crisp.client.internal.network.events.outbound.SendMessageEvent;
import im.crisp.client.internal.network.events.outbound.SessionFeedbackRateEvent;
import im.crisp.client.internal.network.events.outbound.SessionSendEventsEvent;
import im.crisp.client.internal.network.events.outbound.SessionSetAvatarEvent;
import im.crisp.client.internal.network.events.outbound.SessionSetCompanyEvent;
import im.crisp.client.internal.network.events.outbound.SessionSetDataEvent;
import im.crisp.client.internal.network.events.outbound.SessionSetEmailEvent;
import im.crisp.client.internal.network.events.outbound.SessionSetNicknameEvent;
import im.crisp.client.internal.network.events.outbound.SessionSetPhoneEvent;
import im.crisp.client.internal.network.events.outbound.SessionSetSegmentsEvent;
import im.crisp.client.internal.network.events.outbound.StorageSyncUpdateEvent;
import im.crisp.client.internal.network.events.outbound.UpdateMessageEvent;
import im.crisp.client.internal.utils.EnvironmentUtils;
import im.crisp.client.internal.utils.EquatableWeakReference;
import im.crisp.common.markdown.smiley.CrispSmiley;

import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Used as a process-wide singleton through getInstance, and registered with CrispSocket as its
 * SocketListener, so connection changes, errors and inbound events all enter through onConnect,
 * onDisconnect, onError and onEvent.
 */
final public class EventBus implements CrispSocket.SocketListener {

    private static final String TAG = "CrispBus";

    /**
     * Created on the first getInstance call and returned by every later call; the constructor is
     * the implicit one, so all setup happens in the field initializers below.
     */
    private static EventBus eventBus;

    /**
     * Holds weak references so a registered listener can be collected without removeListener being
     * called. addListener and removeListener build a fresh reference for the argument and rely on
     * the list's equality checks to find a matching entry, and cleanListeners drops entries whose
     * referent is gone.
     */
    private final ArrayList<EquatableWeakReference<EventsListener>> listeners = new ArrayList<>();

    /**
     * Captured once from DataCache.getInstance; the delivery timer task, onMessageSent,
     * onMessageUpdated and updateOperatorCompose use this field, while the other methods fetch the
     * same singleton locally.
     */
    private final DataCache dataCache = DataCache.getInstance();

    /**
     * Non-null exactly while a scan task is scheduled: scheduleMessageDeliveryTimer returns early
     * when it is set, and cancelMessageDeliveryTimer clears it. A new TimerTask is built for each
     * scheduling because a cancelled TimerTask cannot be scheduled again.
     */
    private TimerTask messageDeliveryTimerTask;

    /**
     * One Timer for the bus's lifetime; its background thread runs the scan task, so
     * delivery-failure callbacks reach listeners on that thread rather than on the thread that
     * sent the message.
     */
    private final Timer messageDeliveryTimer = new Timer();

    /**
     * Delay before the first scan and also the period between scans, so with a task scheduled at
     * time 0 the checks run at 5 s, 10 s, 15 s and so on.
     */
    private static final int MESSAGE_DELIVERY_SCAN_INTERVAL = 5000; // in milliseconds

    /**
     * Age after which a pending message counts as failed. The test is strictly greater than, so a
     * message sent when the task was scheduled is exactly 30 s old at the sixth scan, still
     * passes, and is marked failed at the seventh, at 35 s.
     */
    private static final int MESSAGE_DELIVERY_FAILED_INTERVAL = 30000; // in milliseconds

    /**
     * Implemented by the chat UI; every method is called synchronously from a matching dispatch
     * method below, on the thread that triggered that dispatch.
     */
    public interface EventsListener {
        // Network
        void onConnect();
        void onDisconnect();
        void onError(Throwable e);
        /**
         * Called for the session:request:purge event; the bus changes no cached data for it and
         * leaves the response entirely to the listener.
         */
        void onPurgeRequest();

        // Session
        void onSettings(SettingsEvent event);
        /**
         * Called on join and again after each session change the bus makes (identity,
         * availability, feedback, new-messages alert, operator), each time with the affected
         * SessionJoinedEvent.
         */
        void onSessionJoined(SessionJoinedEvent event);

        // Messages
        void onSendMessage(ChatMessage message);
        void onSentMessageDelivered(ChatMessage message);
        /**
         * Called from the delivery Timer thread, once per message whose pending age passed 30 s
         * during a scan.
         */
        void onSentMessageDeliveryFailed(ChatMessage message);
        /**
         * Receives fingerprints of the user's own messages that the operator has read, both from
         * restored history and from message:acknowledge:read:send events.
         */
        void onSentMessagesRead(List<Long> fingerprints);
        void onMessageReceived(ChatMessage message);
        void onMessageUpdated(ChatMessage message);
        void onMessageDeleted(ChatMessage message);

        void onUploadURLGenerated(BucketUrlUploadGeneratedEvent event);
        void onSmileySelected(CrispSmiley smiley);
        void onGIFsListed(MediaAnimationListedEvent event);
        void onGifSelected(AnimationContent content);
        /**
         * Called instead of onGifSelected when no user message can be built from the chosen
         * animation.
         */
        void onGifSelectFailed();
        void scrollToLastMessage();
        void toggleFeedbackComponent(boolean show);
        /**
         * Reached through the bus's toggleMediaSelectionComponent via
         * dispatchToggleSmileysComponent.
         */
        void toggleMediaSelectionComponent(boolean show);

        void onHelpdeskArticleSuggested(HelpdeskArticleSuggestedEvent event);
        void onHelpdeskArticlesSearched(HelpdeskArticleSearchedEvent event);
        void showHelpdesk();
        void openHelpdeskArticle(HelpdeskArticleSearchedEvent.Result result);

        // Channels/Webview/Gallery
        void openChannels(List<Channels.Channel> channels);
        void closeChannels();
        void openWebview(String url, String pageTitle);
        void closeWebview();
        void showGallery(FileContent file);
        void closeGallery();
        void focusIdentity(Settings.IdentifyMethod identifyMethod);
        void focusMessage(ChatMessage message);
        void focusCompose();
    }

    /**
     * Lazily creates the singleton on first use; later calls return the same instance, with its
     * listener list and Timer.
     */
    public static EventBus getInstance() {
        if (eventBus == null) {
            eventBus = new EventBus();
        }
        return eventBus;
    }

    // SDK -> Server

    /**
     * Set a user data key to a single boolean value
     *
     * @param key
     * @param value
     * @return `true` if the data value was successfully updated, `false` otherwise
     */
    public boolean setDataBool(final String key, boolean value) {
        // Wraps the single pair in a one-entry map and passes null for the integer and string
        // maps, so all three typed setters funnel into setData.
        final HashMap<String, Boolean> boolData = new HashMap<>(1);
        boolData.put(key, value);
        return setData(boolData, null, null);
    }

    /**
     * Set a user data key to a single integer value
     *
     * @param key
     * @param value
     * @return `true` if the data value was successfully updated, `false` otherwise
     */
    public boolean setDataInt(final String key, int value) {
        final HashMap<String, Integer> intData = new HashMap<>(1);
        intData.put(key, value);
        return setData(null, intData, null);
    }

    /**
     * Set a user data key to a single string value
     *
     * @param key
     * @param value
     * @return `true` if the data value was successfully updated, `false` otherwise
     */
    public boolean setDataString(final String key, final String value) {
        final HashMap<String, String> stringData = new HashMap<>(1);
        stringData.put(key, value);
        return setData(null, null, stringData);
    }

    /**
     * Set multiple custom Data values
     *
     * Boolean, integer or string values can be assigned
     *
     * @param boolData
     * @param intData
     * @param stringData
     * @return `true` if the data values were successfully added to the session state, `false` otherwise
     */
    public boolean setData(final HashMap<String, Boolean> boolData, final HashMap<String, Integer> intData, final HashMap<String, String> stringData) {
        // Follows the pattern shared by the session setters: with no cached session or a rejected
        // setSession it returns false and sends nothing. Otherwise the send is queued on the
        // socket callback, so true reports the cache change, not receipt by the server.
        final DataCache cache = DataCache.getInstance();
        SessionJoinedEvent session = cache.getSession();

        if (session != null) {
            // addData mutates the cached session object and returns a JsonObject, which becomes
            // the SessionSetDataEvent payload.
            final JsonObject addedData = session.addData(boolData, intData, stringData);
            if (cache.setSession(session)) {
                // getInstance delivers the socket through onSocketReady once it is available;
                // initialization errors are ignored here, so the cache can hold a value the server
                // never received.
                CrispSocket.getInstance(new CrispSocket.SocketReadyListener() {
                    @Override
                    public void onSocketReady(CrispSocket socket) {
                        socket.send(new SessionSetDataEvent(addedData));
                    }

                    @Override
                    public void onSocketInitError(Throwable e) {
                        // no-op
                    }
                });
                return true;
            }
        }
        return false;
    }

    /**
     * Set (or overwrite) session segments
     *
     * @param segments
     * @param overwrite
     * @return `true` if the session segments were successfully updated in the Data Cache, `false` otherwise
     */
    public boolean setSessionSegments(final List<String> segments, final boolean overwrite) {
        // The overwrite flag is applied to the cached session and sent unchanged in the event, so
        // local and server segments are merged or replaced the same way.
        DataCache cache = DataCache.getInstance();
        SessionJoinedEvent session = cache.getSession();

        if (session != null) {
            session.setSegments(segments, overwrite);
            if (cache.setSession(session)) {
                CrispSocket.getInstance(new CrispSocket.SocketReadyListener() {
                    @Override
                    public void onSocketReady(CrispSocket socket) {
                        socket.send(new SessionSetSegmentsEvent(segments, overwrite));
                    }

                    @Override
                    public void onSocketInitError(Throwable e) {
                        // no-op
                    }
                });
                return true;
            }
        }
        return false;
    }

    /**
     * Fire-and-forget: no cache update and no session check is made before sending, and there is
     * no result to report.
     */
    public void sendSessionEvents(final List<SessionEvent> sessionEvents) {
        CrispSocket.getInstance(new CrispSocket.SocketReadyListener() {
            @Override
            public void onSocketReady(CrispSocket socket) {
                socket.send(new SessionSendEventsEvent(sessionEvents));
            }

            @Override
            public void onSocketInitError(Throwable e) {
                // no-op
            }
        });
    }

    /**
     * Update current user's avatar URL
     *
     * @param avatar
     * @return `true` if the session avatar URL was successfully updated in the Data Cache, `false` otherwise
     */
    public boolean setAvatar(final URL avatar) {
        // Same save-then-send pattern as setData; the URL object is stored on the session and sent
        // as given.
        DataCache cache = DataCache.getInstance();
        SessionJoinedEvent session = cache.getSession();

        if (session != null) {
            session.setAvatar(avatar);
            if (cache.setSession(session)) {
                CrispSocket.getInstance(new CrispSocket.SocketReadyListener() {
                    @Override
                    public void onSocketReady(CrispSocket socket) {
                        socket.send(new SessionSetAvatarEvent(avatar));
                    }

                    @Override
                    public void onSocketInitError(Throwable e) {
                        // no-op
                    }
                });
                return true;
            }
        }
        return false;
    }

    /**
     * Set the user company data (as part of identity)
     *
     * @param company
     * @return `true` if the session company data were successfully updated in the Data Cache, `false` otherwise
     */
    public boolean setCompany(final Company company) {
        // Same save-then-send pattern; the Company object is stored on the session and sent in
        // SessionSetCompanyEvent.
        DataCache cache = DataCache.getInstance();
        SessionJoinedEvent session = cache.getSession();

        if (session != null) {
            session.setCompany(company);
            if (cache.setSession(session)) {
                CrispSocket.getInstance(new CrispSocket.SocketReadyListener() {
                    @Override
                    public void onSocketReady(CrispSocket socket) {
                        socket.send(new SessionSetCompanyEvent(company));
                    }

                    @Override
                    public void onSocketInitError(Throwable e) {
                        // no-op
                    }
                });
                return true;
            }
        }

        return false;
    }

    /**
     * Set the user email address
     *
     * @param  email
     * @return `true` if the session email value was successfully updated in the Data Cache, `false` otherwise
     */
    public boolean setEmail(final String email) {
        // Shares setIdentity with setPhone, so both follow the same prompt-removal, dispatch and
        // storage-sync steps.
        return setIdentity(Settings.IdentifyMethod.EMAIL, email);
    }

    /**
     * Set the user phone number
     *
     * @param  phone
     * @return `true` if the session phone value was successfully updated in the Data Cache, `false` otherwise
     */
    public boolean setPhone(final String phone) {
        return setIdentity(Settings.IdentifyMethod.PHONE, phone);
    }

    /**
     * Stores an email or phone on the session and removes the ask-identity prompt message if one
     * is cached. It then notifies listeners and sends the identity value followed by the full
     * session state.
     */
    private boolean setIdentity(final Settings.IdentifyMethod method, final String value) {
        DataCache cache = DataCache.getInstance();
        SessionJoinedEvent session = cache.getSession();

        // Fingerprint of the ask identity message
        ChatMessage message = cache.getMessage(EnvironmentUtils.IDENTITY_MESSAGE_FINGERPRINT);
        // The prompt is looked up before this check so that its instance is still available for
        // dispatchMessageDeleted after the cache entry is removed.
        if (session != null) {
            OutboundEvent event = null;

            // Only EMAIL and PHONE are handled; any other method leaves event null, and the method
            // returns false with the session unchanged.
            switch (method) {
                case EMAIL:
                    session.setEmail(value);
                    event = new SessionSetEmailEvent(value);
                    break;
                case PHONE:
                    session.setPhone(value);
                    event = new SessionSetPhoneEvent(value);
                    break;
            }

            if (event != null && cache.setSession(session)) {
                // With no prompt cached, the deletion is skipped. With one cached, it must be
                // deleted, otherwise the method returns false even though the session was already
                // saved.
                if (message == null || cache.deleteMessage(EnvironmentUtils.IDENTITY_MESSAGE_FINGERPRINT)) {
                    dispatchSession(session);
                    // The session dispatch comes first, so listeners see the new identity before
                    // the prompt disappears.
                    if (message != null) dispatchMessageDeleted(message);

                    // Copied into a final local because event is reassigned in the switch and so
                    // cannot be captured by the anonymous listener.
                    final OutboundEvent setIdentityEvent = event;
                    CrispSocket.getInstance(new CrispSocket.SocketReadyListener() {
                        @Override
                        public void onSocketReady(CrispSocket socket) {
                            socket.send(setIdentityEvent);
                            socket.send(StorageSyncUpdateEvent.fromState(session.getState()));
                        }

                        @Override
                        public void onSocketInitError(Throwable e) {
                            // no-op
                        }
                    });

                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Set a user nickname (as part of identity)
     *
     * @param  nickname
     * @return `true` if the session nickname value was successfully updated in the Data Cache, `false` otherwise
     */
    public boolean setNickname(final String nickname) {
        // Unlike setEmail and setPhone, this does not touch the ask-identity prompt, dispatch the
        // session or send a storage sync.
        DataCache cache = DataCache.getInstance();
        SessionJoinedEvent session = cache.getSession();

        if (session != null) {
            session.setNickname(nickname);
            if (cache.setSession(session)) {
                CrispSocket.getInstance(new CrispSocket.SocketReadyListener() {
                    @Override
                    public void onSocketReady(CrispSocket socket) {
                        socket.send(new SessionSetNicknameEvent(nickname));
                    }

                    @Override
                    public void onSocketInitError(Throwable e) {
                        // no-op
                    }
                });
                return true;
            }
        }

        return false;
    }

    /**
     * UI-only action: forwards to listeners without cache or socket work, as openHelpdeskArticle
     * below also does.
     */
    public void openHelpdesk() {
        dispatchOpenHelpdesk();
    }

    public void openHelpdeskArticle(final HelpdeskArticleSearchedEvent.Result result) {
        dispatchOpenHelpdeskArticle(result);
    }


    // Server -> SDK

    private void onSessionJoined(final SessionJoinedEvent event) {
        // Entry point for session:joined. Each step below reads or writes the shared cache, so
        // their order decides what the later steps see.
        final DataCache cache = DataCache.getInstance();

        // initState runs first, and the session is cached and synced only when it returns true.
        // Otherwise the cache keeps whatever session it held, while the steps below still run with
        // this event.
        if (event.initState() && cache.setSession(event)) {
            CrispSocket.getInstance(new CrispSocket.SocketReadyListener() {
                @Override
                public void onSocketReady(CrispSocket socket) {
                    socket.send(StorageSyncUpdateEvent.fromState(event.getState()));
                }

                @Override
                public void onSocketInitError(Throwable e) {
                    // no-op
                }
            });
        }

        // The welcome message is handled before stored messages are restored, while the cache may
        // still be empty. Restored history is in place before syncMessages decides between update
        // and receive by fingerprint.
        Crisp.onSessionJoined();

        // Handle welcome message
        updateWelcomeMessage();

        // Restore stored messages
        restoreMessages(event);

        // Sync messages
        syncMessages(event);

        // Update ask identity message
        updateIdentityMessage();

        // updateIdentityMessage runs after restore, so its hasUserSentMessages check runs against
        // the restored history; the feedback prompt follows the state carried by this event.
        updateFeedbackMessage(event);

        // Handle compose from operator
        updateOperatorCompose(event.getComposeToSync());

        // Listeners get the incoming event itself, after all the message dispatches above.
        dispatchSession(event);
    }

    /**
     * Handles website:users:available: copies the availability flag onto the cached session and
     * stamps it with the device's current time before saving and notifying listeners.
     */
    private void updateWebsiteAvailability(final WebsiteUsersAvailableEvent event) {
        DataCache cache = DataCache.getInstance();
        SessionJoinedEvent session = cache.getSession();

        if (session != null) {
            session.setUsersAvailable(event.isUsersAvailable());
            session.setLastAvailable(new Date()); // Some discrepancy with the server time and the phone time may be experienced
            if (cache.setSession(session)) {
                dispatchSession(session);
            }
        }
    }

    /**
     * true sends START and false sends STOP, with the same excerpt in both cases; nothing is
     * cached.
     */
    public void sendCompose(final String excerpt, final boolean typing) {
        CrispSocket.getInstance(new CrispSocket.SocketReadyListener() {
            @Override
            public void onSocketReady(CrispSocket socket) {
                socket.send(new ComposeSendEvent(excerpt, typing ? ComposeSendEvent.Type.START : ComposeSendEvent.Type.STOP));
            }

            @Override
            public void onSocketInitError(Throwable e) {
                // no-op
            }
        });
    }

    /**
     * Mutates the cached session's state in place, saves the session, then sends the full state;
     * listeners are not notified.
     */
    public void syncTextArea(final String excerpt) {
        DataCache cache = DataCache.getInstance();
        SessionJoinedEvent session = cache.getSession();

        if (session != null) {
            final ChatSessionState state = session.getState();
            state.setTextArea(excerpt);
            if (cache.setSession(session)) {
                CrispSocket.getInstance(new CrispSocket.SocketReadyListener() {
                    @Override
                    public void onSocketReady(CrispSocket socket) {
                        socket.send(StorageSyncUpdateEvent.fromState(state));
                    }

                    @Override
                    public void onSocketInitError(Throwable e) {
                        // no-op
                    }
                });
            }
        }
    }

    public void syncScroll(final int scroll) {
        final DataCache cache = DataCache.getInstance();
        SessionJoinedEvent session = cache.getSession();

        if (session != null) {
            final ChatSessionState state = session.getState();
            // Equal values return early, so repeated callbacks with an unchanged position cause no
            // cache write or socket traffic: scroll 120 after 120 does nothing, while 121 saves
            // and syncs.
            if (scroll != state.getScroll()) {
                state.setScroll(scroll);
                if (cache.setSession(session)) {
                    CrispSocket.getInstance(new CrispSocket.SocketReadyListener() {
                        @Override
                        public void onSocketReady(CrispSocket socket) {
                            socket.send(StorageSyncUpdateEvent.fromState(state));
                        }

                        @Override
                        public void onSocketInitError(Throwable e) {
                            // no-op
                        }
                    });
                }
            }
        }
    }

    /**
     * Replays the session's stored messages through onEvent with fromSync true, so no
     * acknowledgements or per-message storage syncs go back to the server, then records which of
     * them were read.
     */
    private void restoreMessages(SessionJoinedEvent event) {
        final DataCache cache = DataCache.getInstance();

        final List<ChatMessage> messages = event.getStoredMessages();
        final int numberOfMessages = messages.size();
        // Sized to the message count, which bounds both lists, since each message goes into at
        // most one of them.
        final ArrayList<Long> readByUserFingerprints = new ArrayList<>(numberOfMessages);
        final ArrayList<Long> readByOperatorFingerprints = new ArrayList<>(numberOfMessages);

        for (final ChatMessage message : messages) {
            final long fingerprint = message.getFingerprint();
            final boolean isFromMe = message.isFromMe();
            // A cached fingerprint becomes an update; an uncached one is replayed as sent or
            // received, depending on whether the user wrote it.
            if (cache.hasMessage(fingerprint)) {
                onEvent(MessageUpdatedEvent.fromChatMessage(message), true);
            } else {
                if (isFromMe) {
                    onEvent(MessageSentEvent.fromChatMessage(message), true);
                } else {
                    onEvent(MessageReceivedEvent.fromChatMessage(message), true);
                }
            }
            // Read flags are split by author: a read user message was read by the operator, and a
            // read operator message was read by the user. With A (mine, read), B (operator, read)
            // and C (mine, unread), the lists are [A] and [B].
            if (message.isRead()) {
                if (isFromMe) {
                    readByOperatorFingerprints.add(fingerprint);
                } else {
                    readByUserFingerprints.add(fingerprint);
                }
            }
        }

        // The user-side read marks are stored without notifying anyone.
        cache.setMessagesRead(readByUserFingerprints);

        // Dispatch event
        if (cache.setMessagesRead(readByOperatorFingerprints)) {
            // Only the operator-side list is dispatched, so in the example listeners get
            // onSentMessagesRead([A]).
            dispatchSentMessagesRead(readByOperatorFingerprints);
        }
    }

    /**
     * Goes through the one-argument onEvent, so fromSync is false and these messages are
     * acknowledged and synced like live ones. Uncached messages are always treated as received,
     * whoever wrote them.
     */
    private void syncMessages(final SessionJoinedEvent event) {
        final DataCache cache = DataCache.getInstance();

        final List<ChatMessage> messagesToSync = event.getMessagesToSync();
        for (ChatMessage message : messagesToSync) {
            final long fingerprint = message.getFingerprint();
            if (cache.hasMessage(fingerprint)) {
                onEvent(MessageUpdatedEvent.fromChatMessage(message));
            } else {
                onEvent(MessageReceivedEvent.fromChatMessage(message));
            }
        }
    }

    /**
     * Send a user message
     *
     * @param message
     * @return `true` on success, `false` otherwise
     */
    public boolean sendMessage(final ChatMessage message) {
        final DataCache cache = DataCache.getInstance();
        // Evaluated before the message is added to the cache below.
        final boolean isFirstUserMessage = !cache.hasUserSentMessages();
        final SessionJoinedEvent session = cache.getSession();

        // Nothing is sent unless a session exists and the cache accepts the message.
        if (session != null && cache.addMessage(message)) {
            // Re-read by fingerprint so that the socket event and the listeners use the cached
            // instance rather than the argument.
            final ChatMessage savedMessage = cache.getMessage(message.getFingerprint());
            // Scheduled before waiting for the socket, so the delivery scan runs even if
            // onSocketReady never fires.
            scheduleMessageDeliveryTimer();
            CrispSocket.getInstance(new CrispSocket.SocketReadyListener() {
                @Override
                public void onSocketReady(CrispSocket socket) {
                    socket.send(SendMessageEvent.fromChatMessage(savedMessage, session.getSessionID()));
                    dispatchSendMessage(savedMessage);

                    // On the user's first message, initialize the identity state and show the ask identity message
                    if (isFirstUserMessage && session.initIdentity() && cache.setSession(session)) {
                        // Reached only when this was the user's first message, initIdentity
                        // returns true and the session saves; the ask-identity prompt is then
                        // added after the message just sent.
                        dispatchSession(session);
                        socket.send(StorageSyncUpdateEvent.fromState(session.getState()));

                        final ChatMessage askIdentityMessage = ChatMessage.askIdentityMessage();
                        // askIdentityMessage can return null, in which case no prompt is added.
                        if (askIdentityMessage != null && cache.addMessage(askIdentityMessage)) {
                            dispatchMessageReceived(askIdentityMessage);
                        }
                    }
                }

                @Override
                public void onSocketInitError(Throwable e) {
                    // no-op
                }
            });

            return true;
        }

        return false;
    }

    /**
     * Marks the message as delivering and restarts its send timestamp, so the 30 s failure window
     * counts from the resend. These fields are set on the argument before the session check.
     */
    public boolean resendMessage(final ChatMessage message) {
        final DataCache cache = DataCache.getInstance();
        final SessionJoinedEvent session = cache.getSession();

        message.setDelivering(true);
        message.setSendTimestamp(new Date());
        // The cached copy is edited before sending; unlike sendMessage, the scan task is scheduled
        // only inside the socket callback.
        if (session != null && cache.editMessage(message, false)) {
                CrispSocket.getInstance(new CrispSocket.SocketReadyListener() {
                    @Override
                    public void onSocketReady(CrispSocket socket) {
                        scheduleMessageDeliveryTimer();
                        socket.send(SendMessageEvent.fromChatMessage(message, session.getSessionID()));
                        dispatchSendMessage(message);
                    }

                    @Override
                    public void onSocketInitError(Throwable e) {
                        // no-op
                    }
                });

                return true;
        }

        return false;
    }

    public boolean updateMessage(long fingerprint, Content content) {
        // Defaults to delivering, which sends the change to the server and puts the message under
        // delivery tracking.
        return updateMessage(fingerprint, content, true);
    }

    /**
     * With delivering false, only the cache changes. With true, the message is flagged,
     * re-timestamped, tracked by the scan task and sent as UpdateMessageEvent.
     */
    public boolean updateMessage(final long fingerprint, final Content content, boolean delivering) {
        final DataCache cache = DataCache.getInstance();

        final ChatMessage message = cache.getMessage(fingerprint);
        // The new content must be of exactly the same class as the current content; a different
        // class, including a subclass, makes the method return false.
        if (message != null && message.getContent().getClass().equals(content.getClass())) {
            message.setContent(content);
            if (delivering) {
                message.setDelivering(true);
                message.setSendTimestamp(new Date());
            }
            // The same delivering flag is passed on to the cache update.
            if (cache.updateMessage(message, false, delivering)) {
                if (delivering) {
                    scheduleMessageDeliveryTimer();
                    CrispSocket.getInstance(new CrispSocket.SocketReadyListener() {
                        @Override
                        public void onSocketReady(CrispSocket socket) {
                            socket.send(new UpdateMessageEvent(fingerprint, content));
                        }

                        @Override
                        public void onSocketInitError(Throwable e) {
                            // no-op
                        }
                    });
                }
                return true;
            }
        }

        return false;
    }

    /**
     * Handles message:sent: the event is turned into a ChatMessage, merged into the cache and
     * marked delivered, and the scan timer stops once nothing is pending.
     */
    private void onMessageSent(final MessageSentEvent event, final boolean fromSync) {
        final DataCache cache = DataCache.getInstance();

        final ChatMessage message = event.toChatMessage();
        final long fingerprint = message.getFingerprint();
        // Null when the message is not cached yet, as for a user message replayed from stored
        // history that restoreMessages found uncached.
        ChatMessage storedMessage = cache.getMessage(fingerprint);

        // Fields are copied from the cached copy onto the event's message before it replaces that
        // copy, so the cache entry written below keeps them.
        message.copyTransientFields(storedMessage);
        ChatMessage messageForDelivery = message;

        // During restore, the message is added as new and listeners also get onSendMessage for it.
        // If that add fails, or for a live event, an existing entry is edited, and the add is
        // retried when no entry exists.
        if (fromSync && cache.addMessage(message)) {
            // message is new: it was never sent before
            messageForDelivery = cache.getMessage(fingerprint);
            dispatchSendMessage(messageForDelivery);
        } else if (cache.editMessage(message, true) || cache.addMessage(message)) {
            // message is already sent and has to be updated
            messageForDelivery = cache.getMessage(fingerprint);
        }

        // setMessageDelivered returns the updated message or null; null skips the delivered
        // dispatch and the storage sync.
        final ChatMessage finalMessageForDelivery = cache.setMessageDelivered(messageForDelivery, true);
        if (finalMessageForDelivery != null) {
            dispatchSentMessageDelivered(finalMessageForDelivery);
            // Only live confirmations send a storage sync; restored ones are just marked delivered
            // locally.
            if (!fromSync) {
                CrispSocket.getInstance(new CrispSocket.SocketReadyListener() {
                    @Override
                    public void onSocketReady(CrispSocket socket) {
                        socket.send(StorageSyncUpdateEvent.fromMessage(finalMessageForDelivery));
                    }

                    @Override
                    public void onSocketInitError(Throwable e) {
                        // no-op
                    }
                });
            }
        }

        // Checked on every confirmation, so the scan stops as soon as the pending set empties
        // instead of waiting for a scan to find nothing pending.
        if (dataCache.getPendingMessages().isEmpty()) {
            cancelMessageDeliveryTimer();
        }
    }

    /**
     * Handles message:updated for a message that is already cached; an unknown fingerprint is
     * ignored.
     */
    private void onMessageUpdated(final MessageUpdatedEvent event, boolean fromSync) {
        final DataCache cache = DataCache.getInstance();
        final long fingerprint = event.getFingerprint();
        final ChatMessage message = cache.getMessage(fingerprint);

        if (message == null) return;

        // For a message still pending delivery, the update counts as confirmation: it is marked
        // delivered and the event's content is not applied.
        if (cache.isPendingMessage(fingerprint)) {
            final ChatMessage finalMessageForDelivery = cache.setMessageDelivered(message, true);
            if (finalMessageForDelivery != null) {
                // Live updates are acknowledged and synced; the listener dispatch happens either
                // way.
                if (!fromSync) {
                    CrispSocket.getInstance(new CrispSocket.SocketReadyListener() {
                        @Override
                        public void onSocketReady(CrispSocket socket) {
                            socket.send(new MessageAcknowledgeDeliveredEvent(finalMessageForDelivery));
                            socket.send(StorageSyncUpdateEvent.fromMessage(finalMessageForDelivery));
                        }

                        @Override
                        public void onSocketInitError(Throwable e) {
                            // no-op
                        }
                    });
                }
                dispatchSentMessageDelivered(finalMessageForDelivery);
            }
            // Same early stop of the scan as in onMessageSent.
            if (dataCache.getPendingMessages().isEmpty()) {
                cancelMessageDeliveryTimer();
            }
        } else {
            final Content content = event.getContent();
            // The event's content class must map to the cached message's type; otherwise the
            // update is dropped without any dispatch or reply.
            if (ChatMessage.Type.CLASS_TO_TYPE.get(content.getClass()) == message.getType()) {
                message.setContent(content);
                if (cache.editMessage(message, false)) {
                    if (!fromSync) {
                        CrispSocket.getInstance(new CrispSocket.SocketReadyListener() {
                            @Override
                            public void onSocketReady(CrispSocket socket) {
                                socket.send(new MessageAcknowledgeDeliveredEvent(message));
                                socket.send(StorageSyncUpdateEvent.fromMessage(message));
                            }

                            @Override
                            public void onSocketInitError(Throwable e) {
                                // no-op
                            }
                        });
                    }

                    dispatchMessageUpdated(message);
                }
            }
        }
    }

    /**
     * Handles message:acknowledge:read:send. Listeners get all the event's fingerprints once the
     * cache accepts them, and the server gets a storage sync with whichever of those messages the
     * cache returns.
     */
    private void setMessagesReadByOperator(MessageAcknowledgeReadSendEvent event) {
        final DataCache cache = DataCache.getInstance();
        final List<Long> fingerprints = event.getFingerprints();

        if (cache.setMessagesRead(fingerprints)) {
            dispatchSentMessagesRead(fingerprints);
            final List<ChatMessage> messages = cache.getMessages(fingerprints);
            // getMessages may find fewer messages than there are fingerprints; when it finds none,
            // no sync is sent.
            if (!messages.isEmpty()) {
                CrispSocket.getInstance(new CrispSocket.SocketReadyListener() {
                    @Override
                    public void onSocketReady(CrispSocket socket) {
                        socket.send(StorageSyncUpdateEvent.fromMessages(messages));
                    }

                    @Override
                    public void onSocketInitError(Throwable e) {
                        // no-op
                    }
                });
            }
        }
    }

    /**
     * Handles message:received. Live messages get a pending acknowledgement first, then a
     * delivered acknowledgement and a storage sync once cached; replayed ones get neither.
     */
    private void onMessageReceived(final MessageReceivedEvent event, final boolean fromSync) {
        final DataCache cache = DataCache.getInstance();

        final ChatMessage message = event.toChatMessage();

        // Sent for every live message before the cache add is attempted, so a message the cache
        // rejects is still acknowledged as pending.
        if (!fromSync) {
            CrispSocket.getInstance(new CrispSocket.SocketReadyListener() {
                @Override
                public void onSocketReady(CrispSocket socket) {
                    socket.send(new MessageAcknowledgePendingEvent(message));
                }

                @Override
                public void onSocketInitError(Throwable e) {
                    // no-op
                }
            });
        }

        // A rejected add ends processing: no dispatch, no delivered acknowledgement and no state
        // update.
        if (cache.addMessage(message)) {
            dispatchMessageReceived(message);

            if (!fromSync) {
                CrispSocket.getInstance(new CrispSocket.SocketReadyListener() {
                    @Override
                    public void onSocketReady(CrispSocket socket) {
                        socket.send(new MessageAcknowledgeDeliveredEvent(message));
                        socket.send(StorageSyncUpdateEvent.fromMessage(message));
                    }

                    @Override
                    public void onSocketInitError(Throwable e) {
                        // no-op
                    }
                });

                // Only live messages can change the operator and clear the waiting-reply flag, so
                // replayed history leaves that state alone.
                updateState(message.getUser());
            }
        }
    }

    /**
     * Marks operator messages read locally, then sends the read acknowledgement and a storage sync
     * for the affected messages.
     */
    public boolean markMessagesAsRead(final List<Long> fingerprints) {
        // An empty list counts as success without touching the cache or the socket.
        if (fingerprints.isEmpty()) return true;

        final DataCache cache = DataCache.getInstance();

        if (cache.setMessagesRead(fingerprints)) {
            final List<ChatMessage> messages = cache.getMessages(fingerprints);
            CrispSocket.getInstance(new CrispSocket.SocketReadyListener() {
                @Override
                public void onSocketReady(CrispSocket socket) {
                    socket.send(new MessageAcknowledgeReadReceivedEvent(fingerprints));
                    socket.send(StorageSyncUpdateEvent.fromMessages(messages));
                }

                @Override
                public void onSocketInitError(Throwable e) {
                    // no-op
                }
            });
            return true;
        }
        return false;
    }

    public void toggleNewMessagesAlert(final boolean state) {
        final DataCache cache = DataCache.getInstance();
        SessionJoinedEvent session = cache.getSession();

        if (session != null) {
            final ChatSessionState sessionState = session.getState();
            // setNewMessages reports whether the value changed; an unchanged value skips saving,
            // syncing and dispatching.
            boolean stateChanged = sessionState.setNewMessages(state);
            if (stateChanged && cache.setSession(session)) {
                CrispSocket.getInstance(new CrispSocket.SocketReadyListener() {
                    @Override
                    public void onSocketReady(CrispSocket socket) {
                        socket.send(StorageSyncUpdateEvent.fromState(sessionState));
                    }

                    @Override
                    public void onSocketInitError(Throwable e) {
                        // no-op
                    }
                });
                dispatchSession(session);
            }
        }
    }

    /**
     * Handles message:removed for a cached message; unknown fingerprints are ignored.
     */
    private void removeMessage(MessageRemovedEvent event) {
        final DataCache cache = DataCache.getInstance();

        final long fingerprint = event.getFingerprint();
        final ChatMessage message = cache.getMessage(fingerprint);

        if (message != null && cache.deleteMessage(fingerprint)) {
            // The flag is set on the instance fetched before deletion, so both the listeners and
            // the storage sync see the message as removed.
            message.setRemoved(true);
            dispatchMessageDeleted(message);
            CrispSocket.getInstance(new CrispSocket.SocketReadyListener() {
                @Override
                public void onSocketReady(CrispSocket socket) {
                    socket.send(StorageSyncUpdateEvent.fromMessage(message));
                }

                @Override
                public void onSocketInitError(Throwable e) {
                    // no-op
                }
            });
        }
    }

    /**
     * Records the sender of a live received message as the state's operator and clears the
     * waiting-reply flag, saving only when something changed.
     */
    private void updateState(final Participant participant) {
        DataCache cache = DataCache.getInstance();
        SessionJoinedEvent session = cache.getSession();

        if (session != null) {
            final ChatSessionState state = session.getState();
            boolean stateChanged = false;
            if (!participant.equals(state.getOperator())) {
                state.setOperator(participant);
                stateChanged = true;
            }
            // A new operator while waiting sets both and saves. The same operator while waiting
            // only clears the flag and saves. The same operator while not waiting returns with
            // nothing saved.
            if (state.isWaitingReply()) {
                state.setWaitingReply(false);
            } else {
                if (!stateChanged) return;
            }
            if (cache.setSession(session)) {
                dispatchSession(session);
                CrispSocket.getInstance(new CrispSocket.SocketReadyListener() {
                    @Override
                    public void onSocketReady(CrispSocket socket) {
                        socket.send(StorageSyncUpdateEvent.fromState(state));
                    }

                    @Override
                    public void onSocketInitError(Throwable e) {
                        // no-op
                    }
                });
            }
        }
    }

    public boolean generateUploadURL(final BucketUrlUploadGenerateEvent generateUploadURLEvent) {
        // The pending upload is stored first, and the request goes to the server only when the
        // cache accepts it; an inbound bucket:url:upload:generated event is forwarded to listeners
        // by onEvent.
        if (DataCache.getInstance().setPendingUpload(generateUploadURLEvent)) {
            CrispSocket.getInstance(new CrispSocket.SocketReadyListener() {
                @Override
                public void onSocketReady(CrispSocket socket) {
                    socket.send(generateUploadURLEvent);
                }

                @Override
                public void onSocketInitError(Throwable e) {
                    // no-op
                }
            });

            return true;
        }
        return false;
    }

    public void searchGIFs(final String query) {
        // Each call sends one query; an inbound media:animation:listed event is passed to the
        // listeners' onGIFsListed.
        final OutboundEvent event = new MediaAnimationListEvent(query);
        CrispSocket.getInstance(new CrispSocket.SocketReadyListener() {
            @Override
            public void onSocketReady(CrispSocket socket) {
                socket.send(event);
            }

            @Override
            public void onSocketInitError(Throwable e) {
                // no-op
            }
        });
    }

    public boolean onGifSelected(AnimationContent content) {
        ChatMessage message = ChatMessage.userChatMessage(content);
        // userChatMessage returns null when the content cannot become a message; listeners then
        // get onGifSelectFailed and nothing is sent.
        if (message == null) {
            dispatchGifSelectFailed();
            return false;
        }

        // Listeners hear of the selection before sendMessage runs, so they are told even when
        // sendMessage returns false.
        dispatchGifSelected(content);
        return sendMessage(message);
    }

    /**
     * Handles session:request:feedback. Nothing happens when no session is cached or feedback was
     * already asked.
     */
    private void requestFeedback() {
        DataCache cache = DataCache.getInstance();
        SessionJoinedEvent session = cache.getSession();

        final ChatSessionState state = session != null ? session.getState() : null;
        if (state == null || state.isFeedbackAsked()) return;

        state.setFeedback(ChatSessionState.Intent.FeedbackIntent.DEFAULT);
        // Only a saved session leads to the dispatch, the state sync and the ask-feedback message.
        if (cache.setSession(session)) {
            dispatchSession(session);
            CrispSocket.getInstance(new CrispSocket.SocketReadyListener() {
                @Override
                public void onSocketReady(CrispSocket socket) {
                    socket.send(StorageSyncUpdateEvent.fromState(state));
                }

                @Override
                public void onSocketInitError(Throwable e) {
                    // no-op
                }
            });

            // askFeedbackMessage can return null, in which case only the state change is
            // published.
            final ChatMessage askFeedbackMessage = ChatMessage.askFeedbackMessage();
            if (askFeedbackMessage != null && cache.addMessage(askFeedbackMessage)) {
                dispatchMessageReceived(askFeedbackMessage);
            }
        }
    }

    public void rateFeedback() {
        // The feedback component is hidden only when the RATE intent was saved.
        if (updateFeedback(ChatSessionState.Intent.FeedbackIntent.RATE)) {
            toggleFeedbackComponent(false);
        }
    }

    /**
     * The result is ignored and the feedback component is left as it is.
     */
    public void ignoreFeedback() {
        updateFeedback(ChatSessionState.Intent.FeedbackIntent.IGNORE);
    }

    /**
     * Only sends the rating and comment; cached state changes when a session:feedback:rated event
     * reaches onEvent, which calls onFeebackSubmitted.
     */
    public void sendFeedback(final int rating, final String comment) {
        CrispSocket.getInstance(new CrispSocket.SocketReadyListener() {
            @Override
            public void onSocketReady(CrispSocket socket) {
                socket.send(new SessionFeedbackRateEvent(rating, comment));
            }

            @Override
            public void onSocketInitError(Throwable e) {
                // no-op
            }
        });
    }

    /**
     * Stores the SUBMITTED intent, which also removes the ask-feedback message, then adds the
     * submitted-feedback message when one can be built.
     */
    private void onFeebackSubmitted() {
        if (updateFeedback(ChatSessionState.Intent.FeedbackIntent.SUBMITTED)) {
            ChatMessage message = ChatMessage.feedbackSubmittedMessage();
            if (message != null && DataCache.getInstance().addMessage(message)) {
                dispatchMessageReceived(message);
            }
        }
    }

    /**
     * Shared by every feedback intent change: saves the intent, notifies listeners, syncs state
     * and removes the ask-feedback message. Returns true once the session saves, whether or not a
     * prompt message existed.
     */
    private boolean updateFeedback(ChatSessionState.Intent.FeedbackIntent intent) {
        DataCache cache = DataCache.getInstance();
        SessionJoinedEvent session = cache.getSession();

        if (session == null) return false;

        final ChatSessionState state = session.getState();
        state.setFeedback(intent);
        if (cache.setSession(session)) {
            dispatchSession(session);
            CrispSocket.getInstance(new CrispSocket.SocketReadyListener() {
                @Override
                public void onSocketReady(CrispSocket socket) {
                    socket.send(StorageSyncUpdateEvent.fromState(state));
                }

                @Override
                public void onSocketInitError(Throwable e) {
                    // no-op
                }
            });

            // Fingerprint of the ask feedback message
            ChatMessage message = cache.getMessage(EnvironmentUtils.FEEDBACK_MESSAGE_FINGERPRINT);
            // The message is fetched before deletion so that listeners receive the removed
            // instance.
            if (message != null && cache.deleteMessage(EnvironmentUtils.FEEDBACK_MESSAGE_FINGERPRINT)) {
                dispatchMessageDeleted(message);
            }

            return true;
        }

        return false;
    }

    public void suggestAndSearchHelpdesk(final String query) {
        final OutboundEvent searchEvent = new HelpdeskArticleSearchEvent(query);
        CrispSocket.getInstance(new CrispSocket.SocketReadyListener() {
            @Override
            public void onSocketReady(CrispSocket socket) {
                socket.send(searchEvent);
                // The search is always sent, while suggestions need at least two characters: "a"
                // sends only a search, and "ab" sends both.
                if (query.length() > 1) {
                    final OutboundEvent suggestEvent = new HelpdeskArticleSuggestEvent(query);
                    socket.send(suggestEvent);
                }
            }

            @Override
            public void onSocketInitError(Throwable e) {
                // no-op
            }
        });
    }

    /**
     * Updates the identity intent on the cached state object and sends the state; unlike most
     * state changes here, the session is not saved through setSession and listeners are not
     * notified.
     */
    public void onIdentityFocused(final ChatSessionState.Intent.IdentityIntent value) {
        SessionJoinedEvent session = DataCache.getInstance().getSession();

        if (session != null) {
            final ChatSessionState state = session.getState();
            state.setIdentityIntent(value);
            CrispSocket.getInstance(new CrispSocket.SocketReadyListener() {
                @Override
                public void onSocketReady(CrispSocket socket) {
                    socket.send(StorageSyncUpdateEvent.fromState(state));
                }

                @Override
                public void onSocketInitError(Throwable e) {
                    // no-op
                }
            });
        }
    }

    /**
     * Reached from onError for a SessionError carrying the invalid-email message; marks the
     * session's identity invalid, notifies listeners and syncs the state.
     */
    private void setIdentityInvalid() {
        DataCache cache = DataCache.getInstance();
        SessionJoinedEvent session = cache.getSession();

        if (session != null) {
            session.setIdentityInvalid();
            if (cache.setSession(session)) {
                dispatchSession(session);
                CrispSocket.getInstance(new CrispSocket.SocketReadyListener() {
                    @Override
                    public void onSocketReady(CrispSocket socket) {
                        socket.send(StorageSyncUpdateEvent.fromState(session.getState()));
                    }

                    @Override
                    public void onSocketInitError(Throwable e) {
                        // no-op
                    }
                });
            }
        }
    }

    /**
     * Either re-creates the ask-identity prompt when it is no longer cached, or focuses its input
     * when it is.
     */
    public void fixIdentity() {
        DataCache cache = DataCache.getInstance();
        SessionJoinedEvent session = cache.getSession();
        if (session == null) return;

        if (!cache.hasMessage(EnvironmentUtils.IDENTITY_MESSAGE_FINGERPRINT)) {
            // Re-create identify message
            final ChatMessage message = ChatMessage.askIdentityMessage(true);
            // Built with true here, unlike the no-argument askIdentityMessage calls elsewhere;
            // only a successful add is dispatched and followed by a state sync.
            if (message != null && cache.addMessage(message)) {
                dispatchMessageReceived(message);
                CrispSocket.getInstance(new CrispSocket.SocketReadyListener() {
                    @Override
                    public void onSocketReady(CrispSocket socket) {
                        socket.send(StorageSyncUpdateEvent.fromState(session.getState()));
                    }

                    @Override
                    public void onSocketInitError(Throwable e) {
                        // no-op
                    }
                });
            }
        } else {
            // The identify message is displayed: focus it
            // We need to check available identify methods before focusing on the corresponding input
            final SettingsEvent settings = cache.getSettings();
            if (settings != null) {
                EnumSet<Settings.IdentifyMethod> methods = settings.settings.identifyMethods();
                // EMAIL wins when both methods are enabled; with neither enabled, nothing is
                // focused.
                if (methods.contains(Settings.IdentifyMethod.EMAIL)) {
                    dispatchFocusIdentity(Settings.IdentifyMethod.EMAIL);
                } else if (methods.contains(Settings.IdentifyMethod.PHONE)) {
                    dispatchFocusIdentity(Settings.IdentifyMethod.PHONE);
                }
            }
        }
    }

    private void updateWelcomeMessage() {
        DataCache cache = DataCache.getInstance();

        // Adds the welcome message when it is not cached; otherwise the cached one is edited with
        // this freshly built copy. A null result leaves the cache untouched.
        final ChatMessage welcomeMessage = ChatMessage.welcomeMessage();
        // Fingerprint of the welcome message
        if (cache.getMessages().isEmpty() || !cache.hasMessage(EnvironmentUtils.WELCOME_MESSAGE_FINGERPRINT)) {
            if (welcomeMessage != null && cache.addMessage(welcomeMessage)) {
                dispatchMessageReceived(welcomeMessage);
            }
        } else {
            if (welcomeMessage != null && cache.editMessage(welcomeMessage, false)) {
                dispatchMessageUpdated(welcomeMessage);
            }
        }
    }

    private void updateIdentityMessage() {
        DataCache cache = DataCache.getInstance();

        // The ask-identity prompt only exists once the user has sent a message; before that, this
        // method does nothing, not even to a cached prompt.
        if (!cache.hasUserSentMessages()) return;

        ChatMessage askIdentityMessage = ChatMessage.askIdentityMessage();
        if (askIdentityMessage != null) {
            ChatMessage storedAskIdentityMessage = cache.getMessage(EnvironmentUtils.IDENTITY_MESSAGE_FINGERPRINT);
            askIdentityMessage.copyTransientFields(storedAskIdentityMessage);
            // An existing prompt is replaced by delete-then-add and reported as an update; a
            // missing one is added and reported as received.
            if (storedAskIdentityMessage != null && cache.deleteMessage(EnvironmentUtils.IDENTITY_MESSAGE_FINGERPRINT)) {
                if (cache.addMessage(askIdentityMessage)) {
                    dispatchMessageUpdated(askIdentityMessage);
                }
            } else if (storedAskIdentityMessage == null && cache.addMessage(askIdentityMessage)) {
                dispatchMessageReceived(askIdentityMessage);
            }
        } else {
            // When no prompt can be built, any cached one is removed.
            ChatMessage storedAskIdentityMessage = cache.getMessage(EnvironmentUtils.IDENTITY_MESSAGE_FINGERPRINT);
            if (storedAskIdentityMessage != null && cache.deleteMessage(EnvironmentUtils.IDENTITY_MESSAGE_FINGERPRINT)) {
                dispatchMessageDeleted(storedAskIdentityMessage);
            }
        }
    }

    private void updateFeedbackMessage(SessionJoinedEvent event) {
        DataCache cache = DataCache.getInstance();

        ChatMessage storedFeedbackMessage = cache.getMessage(EnvironmentUtils.FEEDBACK_MESSAGE_FINGERPRINT);
        final ChatSessionState state = event.getState();
        // When the state says the prompt is not displayed, any cached one is removed and nothing
        // is added.
        if (!state.isFeedbackMessageDisplayed()) {
            if (storedFeedbackMessage != null && cache.deleteMessage(EnvironmentUtils.FEEDBACK_MESSAGE_FINGERPRINT)) {
                dispatchMessageDeleted(storedFeedbackMessage);
            }
            return;
        }

        ChatMessage feedbackMessage = ChatMessage.askFeedbackMessage();
        if (feedbackMessage != null) {
            // Copies fields from the stored prompt, which may be null, before the stored prompt is
            // replaced by delete-then-add.
            feedbackMessage.copyTransientFields(storedFeedbackMessage);
            if (storedFeedbackMessage != null && cache.deleteMessage(EnvironmentUtils.FEEDBACK_MESSAGE_FINGERPRINT)) {
                if (cache.addMessage(feedbackMessage)) {
                    dispatchMessageUpdated(feedbackMessage);
                }
            } else if (storedFeedbackMessage == null && cache.addMessage(feedbackMessage)) {
                dispatchMessageReceived(feedbackMessage);
            }
        }
    }

    private void updateOperatorCompose(ComposeReceivedEvent event) {
        // START adds the typing indicator only if it is not already cached, and STOP removes it if
        // present; any other type does nothing.
        ComposeReceivedEvent.Type composeReceivedEventType = event.getType();

        // Fingerprint of the typing indicator message
        switch (composeReceivedEventType) {
            case START:
                if (!dataCache.hasMessage(EnvironmentUtils.TYPING_INDICATOR_MESSAGE_FINGERPRINT)) {
                    ChatMessage message = ChatMessage.typingIndicator();
                    if (dataCache.addMessage(message)) {
                        dispatchMessageReceived(message);
                    }
                }
                break;
            case STOP:
                ChatMessage message = dataCache.getMessage(EnvironmentUtils.TYPING_INDICATOR_MESSAGE_FINGERPRINT);
                if (message != null && dataCache.deleteMessage(EnvironmentUtils.TYPING_INDICATOR_MESSAGE_FINGERPRINT)) {
                    dispatchMessageDeleted(message);
                }
                break;
        }

    }

    // SDK -> App

    public void updateMessage(ChatMessage message) {
        // Dispatch only: unlike the fingerprint-based overloads, it changes neither the cache nor
        // the server.
        dispatchMessageUpdated(message);
    }

    public void scrollToLastMessage() {
        dispatchScrollToLastMessage();
    }

    public void toggleMediaSelectionComponent(boolean show) {
        // The dispatcher's name differs, but it calls the listeners'
        // toggleMediaSelectionComponent.
        dispatchToggleSmileysComponent(show);
    }

    public void onSmileySelected(CrispSmiley smiley) {
        dispatchSmileySelected(smiley);
    }

    public void toggleFeedbackComponent(boolean show) {
        dispatchToggleFeedbackComponent(show);
    }

    public void openChannels(List<Channels.Channel> operators) {
        dispatchOpenChannels(operators);
    }

    public void closeChannels() {
        dispatchCloseChannels();
    }

    public void openWebview(String url, String pageTitle) {
        dispatchOpenWebview(url, pageTitle);
    }

    public void closeWebview() {
        dispatchCloseWebview();
    }

    public void showGallery(FileContent file) {
        dispatchShowGallery(file);
    }

    public void closeGallery() {
        dispatchCloseGallery();
    }

    public void focusIdentity(Settings.IdentifyMethod identifyMethod) {
        dispatchFocusIdentity(identifyMethod);
    }

    public void focusMessage(ChatMessage message) {
        dispatchFocusMessage(message);
    }

    public void focusCompose() {
        dispatchFocusCompose();
    }

    private void scheduleMessageDeliveryTimer() {
        // Allows at most one scan task at a time; calls made while one is scheduled return here.
        if (messageDeliveryTimerTask != null) return;
        messageDeliveryTimerTask = new TimerTask() {
            @Override
            public void run() {
                Date now = new Date();
                boolean hasPendingMessages = false;
                // Iterates over a copy, so changes to the cache's pending collection, including
                // those made by setMessageDelivered below, do not affect the loop.
                for (ChatMessage message : new ArrayList<>(dataCache.getPendingMessages())) {
                    // At now = 40 000 ms, a message sent at 5 000 ms is 35 000 ms old and fails,
                    // while one sent at 15 000 ms is 25 000 ms old and stays pending.
                    if (now.getTime() - message.getSendTimestamp().getTime() > MESSAGE_DELIVERY_FAILED_INTERVAL) {
                        ChatMessage updatedMessage = dataCache.setMessageDelivered(message, false);
                        dispatchSentMessageDeliveryFailed(updatedMessage);
                    } else {
                        hasPendingMessages = true;
                    }
                }
                // The task cancels itself when no message is still waiting, including when the
                // pending collection is empty.
                if (!hasPendingMessages) {
                    cancelMessageDeliveryTimer();
                }
            }
        };
        // Repeats with a fixed delay of 5 s after an initial 5 s delay, on the Timer's thread.
        messageDeliveryTimer.schedule(messageDeliveryTimerTask,MESSAGE_DELIVERY_SCAN_INTERVAL, MESSAGE_DELIVERY_SCAN_INTERVAL);
    }

    private void cancelMessageDeliveryTimer() {
        if (messageDeliveryTimerTask != null) {
            // cancel stops further runs of this task but leaves the Timer thread alive for later
            // tasks; clearing the field lets scheduleMessageDeliveryTimer build a new one.
            messageDeliveryTimerTask.cancel();
            messageDeliveryTimerTask = null;
        }
    }

    /**
     * CrispSocket.SocketListener interface
     */

    @Override
    public void onConnect() {
        // Socket connection callbacks are forwarded to listeners unchanged.
        dispatchConnect();
    }

    @Override
    public void onDisconnect() {
        dispatchDisconnect();
    }

    @Override
    public void onError(Throwable e) {
        // A SessionError whose message is the invalid-email code is handled locally by marking the
        // identity invalid; every other error goes to listeners.
        if (e instanceof SessionError && SessionError.ERROR_INVALID_EMAIL.equals(e.getMessage())) {
            setIdentityInvalid();
        } else {
            dispatchError(e);
        }
    }

    @Override
    public void onEvent(InboundEvent event) {
        // Live socket events always take the fromSync false path.
        onEvent(event, false);
    }

    public void onEvent(InboundEvent event, boolean fromSync) {
        // Names not listed are ignored. Each cast relies on the event's class matching its name,
        // and only the three message handlers use fromSync.
        switch (event.getEventName()) {
            case "settings":
                dispatchSettings((SettingsEvent) event);
                break;
            case "session:joined":
                onSessionJoined((SessionJoinedEvent) event);
                break;
            case "session:request:purge":
                dispatchPurgeRequest();
                break;
            case "session:request:feedback":
                requestFeedback();
                break;
            case "session:feedback:rated":
                onFeebackSubmitted();
                break;
            case "website:users:available":
                updateWebsiteAvailability((WebsiteUsersAvailableEvent) event);
                break;
            case "message:compose:received":
                updateOperatorCompose((ComposeReceivedEvent) event);
                break;
            case "message:received":
                onMessageReceived((MessageReceivedEvent) event, fromSync);
                break;
            case "message:updated":
                onMessageUpdated((MessageUpdatedEvent) event, fromSync);
                break;
            case "message:sent":
                onMessageSent((MessageSentEvent) event, fromSync);
                break;
            case "message:acknowledge:read:send":
                setMessagesReadByOperator((MessageAcknowledgeReadSendEvent) event);
                break;
            case "message:removed":
                removeMessage((MessageRemovedEvent) event);
                break;
            case "bucket:url:upload:generated":
                dispatchBucketUrlUploadGenerated((BucketUrlUploadGeneratedEvent) event);
                break;
            case "media:animation:listed":
                dispatchMediaAnimationListed((MediaAnimationListedEvent) event);
                break;
            case "helpdesk:article:suggested":
                dispatchHelpdeskArticleSuggested((HelpdeskArticleSuggestedEvent) event);
                break;
            case "helpdesk:article:searched":
                dispatchHelpdeskArticleSearched((HelpdeskArticleSearchedEvent) event);
                break;
        }
    }

    public synchronized void addListener(EventsListener listener) {
        // Synchronized on the bus, as removeListener is, so the two never interleave.
        EquatableWeakReference<EventsListener> listenerReference = new EquatableWeakReference(listener);
        if (!listeners.contains(listenerReference)) {
            listeners.add(listenerReference);
            int listenersCount = listeners.size();
            Log.d(TAG,"Adding listener. Number of listeners is " + listenersCount + ".");
            // The bus registers with the socket only when the list goes from zero to one entry;
            // later listeners reuse that registration.
            if (listenersCount == 1) {
                addSocketListener();
            }
        }
    }

    private void addSocketListener() {
        CrispSocket.getInstance(new CrispSocket.SocketReadyListener() {
            @Override
            public void onSocketReady(CrispSocket socket) {
                // The bus itself, not the UI listener, is registered with the socket.
                socket.addListener(EventBus.this);
            }

            @Override
            public void onSocketInitError(Throwable e) {
                // A socket init failure is reported through onError as an InitializationError
                // whose retry action calls addSocketListener again.
                EventBus.this.onError(new InitializationError(() -> EventBus.this.addSocketListener()));
            }
        });
    }

    public synchronized void removeListener(EventsListener listener) {
        EquatableWeakReference<EventsListener> listenerReference = new EquatableWeakReference(listener);
        listeners.remove(listenerReference);
        Log.d(TAG,"Removing listener. Number of listeners is " + listeners.size() + ".");

        // Once the last entry is removed, the bus detaches from the socket, so socket events stop
        // reaching it.
        if (listeners.isEmpty()) {
            CrispSocket.getInstance(new CrispSocket.SocketReadyListener() {
                @Override
                public void onSocketReady(CrispSocket socket) {
                    socket.removeListener(EventBus.this);
                }

                @Override
                public void onSocketInitError(Throwable e) {
                    // no-op
                }
            });
        }
    }

    /**
     * Drops references whose listener has been collected; each dispatch method calls it first, so
     * its loop only sees entries whose listener was still present when pruning ran.
     */
    private void cleanListeners() {
        Iterator<EquatableWeakReference<EventsListener>> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            EquatableWeakReference<EventsListener> reference = iterator.next();
            if (reference.get() == null) {
                iterator.remove();
            }
        }
    }

    private void dispatchConnect() {
        cleanListeners();
        // Each dispatch method follows this shape: prune, then call every listener in registration
        // order on the current thread.
        for (final WeakReference<EventsListener> listener: listeners) {
            listener.get().onConnect();
        }
    }

    private void dispatchDisconnect() {
        cleanListeners();
        for (final WeakReference<EventsListener> listener: listeners) {
            listener.get().onDisconnect();
        }
    }

    private void dispatchError(Throwable e) {
        cleanListeners();
        for (final WeakReference<EventsListener> listener: listeners) {
            listener.get().onError(e);
        }
    }

    private void dispatchSettings(SettingsEvent event) {
        cleanListeners();
        for (final WeakReference<EventsListener> listener: listeners) {
            listener.get().onSettings(event);
        }
    }

    private void dispatchSession(SessionJoinedEvent event) {
        cleanListeners();
        // Every session change, not only a join, is delivered through onSessionJoined.
        for (final WeakReference<EventsListener> listener: listeners) {
            listener.get().onSessionJoined(event);
        }
    }

    private void dispatchPurgeRequest() {
        cleanListeners();
        for (final WeakReference<EventsListener> listener: listeners) {
            listener.get().onPurgeRequest();
        }
    }

    private void dispatchSendMessage(ChatMessage message) {
        cleanListeners();
        for (final WeakReference<EventsListener> listener: listeners) {
            listener.get().onSendMessage(message);
        }
    }

    private void dispatchSentMessageDelivered(ChatMessage message) {
        cleanListeners();
        for (final WeakReference<EventsListener> listener: listeners) {
            listener.get().onSentMessageDelivered(message);
        }
    }

    private void dispatchSentMessageDeliveryFailed(ChatMessage message) {
        final ArrayList<EquatableWeakReference<EventsListener>> snapshot;
        // Called from the Timer thread, so the list is pruned and copied under the bus's lock. The
        // loop runs on the copy outside the lock and skips any reference cleared in between.
        synchronized (this) {
            cleanListeners();
            snapshot = new ArrayList<>(listeners);
        }
        for (final WeakReference<EventsListener> listener: snapshot) {
            final EventsListener eventsListener = listener.get();
            if (eventsListener != null) eventsListener.onSentMessageDeliveryFailed(message);
        }
    }

    private void dispatchSentMessagesRead(List<Long> messageFingerprints) {
        cleanListeners();
        for (final WeakReference<EventsListener> listener: listeners) {
            listener.get().onSentMessagesRead(messageFingerprints);
        }
    }

    private void dispatchMessageReceived(ChatMessage message) {
        cleanListeners();
        for (final WeakReference<EventsListener> listener: listeners) {
            listener.get().onMessageReceived(message);
        }
    }

    private void dispatchMessageUpdated(ChatMessage message) {
        cleanListeners();
        for (final WeakReference<EventsListener> listener: listeners) {
            listener.get().onMessageUpdated(message);
        }
    }

    private void dispatchMessageDeleted(ChatMessage message) {
        cleanListeners();
        for (final WeakReference<EventsListener> listener: listeners) {
            listener.get().onMessageDeleted(message);
        }
    }

    private void dispatchScrollToLastMessage() {
        cleanListeners();
        for (final WeakReference<EventsListener> listener: listeners) {
            listener.get().scrollToLastMessage();
        }
    }

    private void dispatchBucketUrlUploadGenerated(BucketUrlUploadGeneratedEvent event) {
        cleanListeners();
        for (final WeakReference<EventsListener> listener: listeners) {
            listener.get().onUploadURLGenerated(event);
        }
    }

    private void dispatchToggleSmileysComponent(boolean show) {
        cleanListeners();
        for (final WeakReference<EventsListener> listener: listeners) {
            listener.get().toggleMediaSelectionComponent(show);
        }
    }

    private void dispatchSmileySelected(CrispSmiley smiley) {
        cleanListeners();
        for (final WeakReference<EventsListener> listener: listeners) {
            listener.get().onSmileySelected(smiley);
        }
    }

    private void dispatchMediaAnimationListed(MediaAnimationListedEvent event) {
        cleanListeners();
        for (final WeakReference<EventsListener> listener: listeners) {
            listener.get().onGIFsListed(event);
        }
    }

    private void dispatchGifSelected(AnimationContent content) {
        cleanListeners();
        for (final WeakReference<EventsListener> listener: listeners) {
            listener.get().onGifSelected(content);
        }
    }

    private void dispatchGifSelectFailed() {
        cleanListeners();
        for (final WeakReference<EventsListener> listener: listeners) {
            listener.get().onGifSelectFailed();
        }
    }

    private void dispatchToggleFeedbackComponent(boolean show) {
        cleanListeners();
        for (final WeakReference<EventsListener> listener: listeners) {
            listener.get().toggleFeedbackComponent(show);
        }
    }

    private void dispatchOpenHelpdesk() {
        cleanListeners();
        for (final WeakReference<EventsListener> listener: listeners) {
            listener.get().showHelpdesk();
        }
    }

    private void dispatchOpenHelpdeskArticle(HelpdeskArticleSearchedEvent.Result result) {
        cleanListeners();
        for (final WeakReference<EventsListener> listener: listeners) {
            listener.get().openHelpdeskArticle(result);
        }
    }

    private void dispatchHelpdeskArticleSuggested(HelpdeskArticleSuggestedEvent event) {
        cleanListeners();
        for (final WeakReference<EventsListener> listener: listeners) {
            listener.get().onHelpdeskArticleSuggested(event);
        }
    }

    private void dispatchHelpdeskArticleSearched(HelpdeskArticleSearchedEvent event) {
        cleanListeners();
        for (final WeakReference<EventsListener> listener: listeners) {
            listener.get().onHelpdeskArticlesSearched(event);
        }
    }

    private void dispatchOpenChannels(List<Channels.Channel> channels) {
        cleanListeners();
        for (final WeakReference<EventsListener> listener: listeners) {
            listener.get().openChannels(channels);
        }
    }

    private void dispatchCloseChannels() {
        cleanListeners();
        for (final WeakReference<EventsListener> listener: listeners) {
            listener.get().closeChannels();
        }
    }

    private void dispatchOpenWebview(String url, String pageTitle) {
        cleanListeners();
        for (final WeakReference<EventsListener> listener: listeners) {
            listener.get().openWebview(url, pageTitle);
        }
    }

    private void dispatchCloseWebview() {
        cleanListeners();
        for (final WeakReference<EventsListener> listener: listeners) {
            listener.get().closeWebview();
        }
    }

    private void dispatchShowGallery(FileContent file) {
        cleanListeners();
        for (final WeakReference<EventsListener> listener: listeners) {
            listener.get().showGallery(file);
        }
    }

    private void dispatchCloseGallery() {
        cleanListeners();
        for (final WeakReference<EventsListener> listener: listeners) {
            listener.get().closeGallery();
        }
    }

    private void dispatchFocusIdentity(Settings.IdentifyMethod identifyMethod) {
        cleanListeners();
        for (final WeakReference<EventsListener> listener: listeners) {
            listener.get().focusIdentity(identifyMethod);
        }
    }

    private void dispatchFocusMessage(ChatMessage message) {
        cleanListeners();
        for (final WeakReference<EventsListener> listener: listeners) {
            listener.get().focusMessage(message);
        }
    }

    private void dispatchFocusCompose() {
        cleanListeners();
        for (final WeakReference<EventsListener> listener: listeners) {
            listener.get().focusCompose();
        }
    }
}
