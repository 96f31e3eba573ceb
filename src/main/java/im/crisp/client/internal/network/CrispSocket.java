/*
 * Keeps one shared socket.io connection to the chat server and turns its raw events into typed
 * events for registered listeners. getInstance fetches settings through CrispSettings, stores them
 * in DataCache and builds the instance, falling back to cached settings when needed; callers that
 * arrive while a fetch is running are queued and told the result together. The first
 * SocketListener added opens the connection, and removing the last one closes it. On each connect
 * the code joins the cached session or asks for a new one. When session:joined arrives it stops
 * the 15-second initialization timeout, starts a heartbeat and flushes events queued while
 * offline.
 */
package im.crisp.client.internal.network;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import im.crisp.client.Crisp;
import im.crisp.client.internal.cache.DataCache;
import im.crisp.client.internal.error.GenericError;
import im.crisp.client.internal.error.InitializationError;
import im.crisp.client.internal.error.ServerError;
import im.crisp.client.internal.error.SessionError;
import im.crisp.client.internal.network.events.Event;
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
import im.crisp.client.internal.network.events.inbound.SessionCreatedEvent;
import im.crisp.client.internal.network.events.inbound.SessionErrorEvent;
import im.crisp.client.internal.network.events.inbound.SessionFeedbackRatedEvent;
import im.crisp.client.internal.network.events.inbound.SessionJoinedEvent;
import im.crisp.client.internal.network.events.inbound.SessionRequestFeedbackEvent;
import im.crisp.client.internal.network.events.inbound.SessionRequestPurgeEvent;
import im.crisp.client.internal.network.events.inbound.SettingsEvent;
import im.crisp.client.internal.network.events.inbound.StorageSyncUpdatedEvent;
import im.crisp.client.internal.network.events.inbound.WebsiteUsersAvailableEvent;
import im.crisp.client.internal.network.events.outbound.HeartbeatEvent;
import im.crisp.client.internal.network.events.outbound.SessionCreateEvent;
import im.crisp.client.internal.network.events.outbound.SessionJoinEvent;
import im.crisp.client.internal.network.rest.settings.CrispSettings;
import im.crisp.client.internal.utils.EquatableWeakReference;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.engineio.client.transports.WebSocket;

import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

/**
 * Wrapper for socket instance.
 */
public final class CrispSocket {

    private static final String TAG = "CrispSocket";

    /**
     * Notified once the socket instance is ready or could not be created.
     */
    public interface SocketReadyListener {

        /**
         * Receives the shared instance, either at once when one already exists or after the
         * settings fetch that getInstance started has finished.
         */
        void onSocketReady(CrispSocket socket);

        /**
         * Receives a GenericError when fresh settings were not saved and none were cached, the
         * settings fetch error when no settings were cached, or the URISyntaxException thrown
         * while building the client.
         */
        void onSocketInitError(Throwable error);

    }

    /**
     * Listener for errors, events, connection and disconnection.
     */
    public interface SocketListener {

        /**
         * Called on every socket connect, and also called straight from addListener for each
         * listener after the first, without checking isConnected.
         */
        void onConnect();

        void onDisconnect();

        /**
         * During initialization this receives an InitializationError whose retry action calls
         * connect; an invalid-email code arrives as a SessionError.
         */
        void onError(Throwable error);

        /**
         * A new listener first gets the instance's settings and, if present, the last accepted
         * session:joined event; after that it gets every dispatched inbound event.
         * storage:sync:updated is only logged and never reaches this method.
         */
        void onEvent(@NonNull InboundEvent e);

    }

    // Time that socket will wait for a successful connection before it will fail with InitializationError
    private final static long INIT_TIMEOUT = 15 * 1000;

    // Time that network request will wait before decide that request time was exceeded.
    private final static long TIMEOUT = 15 * 1000;

    /**
     * Passed to socket.io as the base reconnection delay of 10000 ms, growing to at most
     * RECONNECTION_DELAY_MAX, 30000 ms.
     */
    private final static long RECONNECTION_DELAY = 10 * 1000;

    private final static long RECONNECTION_DELAY_MAX = 30 * 1000;

    /**
     * 210 * 1000 = 210000 ms, three and a half minutes, used both as the first heartbeat delay and
     * as the period between heartbeats.
     */
    public final static int SOFT_HEARTBEAT_INTERVAL = 210 * 1000;

    /**
     * Evaluates to 300000 ms, five minutes.
     */
    public final static int HARD_HEARTBEAT_INTERVAL = 5 * 60 * 1000;

    /**
     * The shared instance; createSocket replaces it, a recreating getInstance call clears it
     * first, and a failed construction leaves it null.
     */
    private static CrispSocket socket;

    /**
     * True from the start of a getInstance round until its listeners have been notified; while it
     * is set, further getInstance calls only queue their listener.
     */
    private static boolean initiating = false;

    /**
     * Callbacks waiting for the current getInstance round; the list is cleared after every
     * notification round, success or failure.
     */
    private final static ArrayList<SocketReadyListener> initListeners = new ArrayList<>();

    // Settings data is used to create a socket object
    private final SettingsEvent settings;

    /**
     * Created once in the constructor and never replaced; reconnection with the delays above is
     * left to the socket.io library.
     */
    private final Socket client;

    /**
     * Non-null exactly while the initialization timeout is pending; onError and onSocketError read
     * it to decide whether a failure counts as an initialization failure.
     */
    private TimerTask initTimeoutTimerTask;

    /**
     * A Timer per instance that runs the timeout task on its own background thread.
     */
    private final Timer initTimeoutTimer;

    /**
     * Non-null while a heartbeat is scheduled; the null check in setHearbeatTimer keeps repeated
     * joins from stacking timers.
     */
    private TimerTask heartbeatTimerTask;

    private final Timer heartbeatTimer;

    /**
     * Held weakly so registration does not keep a listener alive; cleanListeners drops collected
     * entries before each dispatch, and duplicate checks rely on EquatableWeakReference equality.
     */
    private final ArrayList<EquatableWeakReference<SocketListener>> listeners;

    /**
     * Events that send could not emit because the socket was not connected;
     * sendWaitingOutboundMessages flushes them after a session join.
     */
    private ArrayList<OutboundEvent> outboundEventsQueue;

    /**
     * Last session:joined event that DataCache accepted, replayed to listeners added later;
     * onDisconnect resets it to null.
     */
    private SessionJoinedEvent sessionJoinedEvent;

    /**
     * Guards the create-or-cancel steps on initTimeoutTimerTask, which run on callers' threads and
     * on the timer thread.
     */
    private final Lock initTimeoutLock;

    private CrispSocket(@NonNull final SettingsEvent settings) throws URISyntaxException {
        configureSocketIOLogLevel();

        listeners = new ArrayList<>();
        initTimeoutTimer = new Timer();
        heartbeatTimer = new Timer();
        outboundEventsQueue = new ArrayList<>();
        initTimeoutLock = new ReentrantLock();

        this.settings = settings;
        final URL socketURL = this.settings.getSocketURL();

        final String scheme = socketURL.getProtocol();
        // getAuthority keeps any explicit port, so it survives into the endpoint string.
        final String host = socketURL.getAuthority();
        final String socketEndpoint = scheme + "://" + host;

        final String path = socketURL.getPath();

        final IO.Options options = new IO.Options();
        options.reconnectionDelay = RECONNECTION_DELAY;
        options.reconnectionDelayMax = RECONNECTION_DELAY_MAX;
        options.timeout = TIMEOUT;
        // Restricting transports to WebSocket skips the polling transport socket.io would
        // otherwise start with.
        options.transports = new String[]{WebSocket.NAME};
        // The URL path goes into options.path rather than the endpoint, because socket.io would
        // read a path in the URI as a namespace.
        options.path = path;

        // Throws URISyntaxException when the endpoint cannot be parsed; the connection itself is
        // opened later by connect.
        client = IO.socket(socketEndpoint, options);

        // Handlers are registered before any connect, so no early server event can arrive without
        // a handler.
        addSocketListeners();
    }

    /**
     * Used to get socket instance.
     * When instance has been created and initialized it will be returned by this method in listener's onSocketReady callback.
     * If there was an error then onSocketInitError callback will be called.
     *
     * @param listener listener that will be called on callbacks.
     */
    public static void getInstance(final SocketReadyListener listener) {
        getInstance(false, listener);
    }

    /**
     * Used to recreate socket instance.
     * If you pass true argument, then socket instance will be recreated.
     *
     * @param recreateInstanceAndSession true will recreate socket instance,
     *                                   false will create new socket instance only if there is none.
     */
    public static void getInstance(final boolean recreateInstanceAndSession) {
        getInstance(recreateInstanceAndSession, null);
    }

    /**
     * It does everything that the method above does and it also adds listener.
     *
     * @param recreateInstanceAndSession true will recreate socket instance,
     *                                   false will create new socket instance only if there is none.
     * @param listener                   listener to add.
     */
    public static void getInstance(final boolean recreateInstanceAndSession, final SocketReadyListener listener) {
        // The listener is queued even when a round is already running, so the pending fetch will
        // notify it too.
        if (listener != null) {
            initListeners.add(listener);
        }

        if (initiating) {
            return;
        }

        initiating = true;

        // Reuse path: every queued listener gets the existing instance at once, with no settings
        // fetch.
        if (socket != null && !recreateInstanceAndSession) {
            // Iterating over a copy lets a callback change initListeners without breaking this
            // loop.
            for (SocketReadyListener onInitListener : new ArrayList<>(initListeners)) {
                onInitListener.onSocketReady(socket);
            }
            initListeners.clear();
            initiating = false;
        } else {
            // The old instance is disconnected before being dropped; its SocketListeners are not
            // carried over to the new one.
            if (socket != null) {
                socket.disconnect();
                socket = null;
            }

            final DataCache cache = DataCache.getInstance();
            // Taken before the fetch so it can serve as a fallback if the fetched settings are
            // rejected or the fetch fails.
            final SettingsEvent currentSettings = cache.getSettings();
            CrispSettings.get(new CrispSettings.SettingsListener() {
                @Override
                public void onSettings(SettingsEvent settings) {
                    // Three outcomes: settings the cache accepts build the socket, otherwise
                    // previously cached settings build it, and with neither every waiting listener
                    // gets a "Settings not saved" error.
                    if (cache.setSettings(settings)) {
                        createSocket(settings);
                    } else if (currentSettings != null) {
                        createSocket(currentSettings);
                    } else {
                        final GenericError error = new GenericError("Settings not saved");
                        for (SocketReadyListener onInitListener : new ArrayList<>(initListeners)) {
                            onInitListener.onSocketInitError(error);
                        }
                    }

                    // Reset in every branch so the next getInstance call starts a new round
                    // instead of only queuing.
                    initListeners.clear();
                    initiating = false;
                }

                @Override
                public void onSettingsError(Throwable error) {
                    // A failed fetch still yields a socket when settings were cached earlier; the
                    // fetch error is reported only when there is nothing to fall back on.
                    if (currentSettings != null) {
                        createSocket(currentSettings);
                    } else {
                        for (SocketReadyListener onInitListener : new ArrayList<>(initListeners)) {
                            onInitListener.onSocketInitError(error);
                        }
                    }
                    initListeners.clear();
                    initiating = false;
                }
            });
        }
    }

    /**
     * Sets the shared field before notifying, so listeners calling isSocketConnected or
     * getInstance already see the new instance.
     */
    private static void createSocket(final SettingsEvent settings) {
        try {
            socket = new CrispSocket(settings);
            for (SocketReadyListener listener : new ArrayList<>(initListeners)) {
                listener.onSocketReady(socket);
            }
        } catch (URISyntaxException error) {
            socket = null;
            for (SocketReadyListener listener : new ArrayList<>(initListeners)) {
                listener.onSocketInitError(error);
            }
        }
    }

    public static boolean isSocketConnected() {
        // False both when no instance exists and when it exists but is not connected.
        return socket != null && socket.isConnected();
    }

    public boolean isConnected() {
        return client != null && client.connected();
    }

    /**
     * Ignores a listener already registered. A new one gets cached settings and session at once,
     * and Crisp.onSettings runs again for each such listener. Reference counting decides the
     * connection: after adding, a count of 1 means this is the first listener, so connect is
     * called; any higher count means the socket was already opened and only this listener's
     * onConnect is called.
     */
    public void addListener(final SocketListener listener) {
        final EquatableWeakReference<SocketListener> weakListener = new EquatableWeakReference<>(listener);
        if (!listeners.contains(weakListener)) {
            listeners.add(weakListener);

            final int listenersAmount = listeners.size();
            Log.d(TAG, "Adding listener. Number of listeners is " + listenersAmount + ".");

            // Send all cached data to a new listener
            if (settings != null) {
                listener.onEvent(settings);
                Crisp.onSettings(settings);
            }
            if (sessionJoinedEvent != null) {
                listener.onEvent(sessionJoinedEvent);
            }

            if (listenersAmount == 1) {
                connect();
            } else {
                listener.onConnect();
            }
        }
    }

    /**
     * When the last listener goes, the connection is closed, but the instance stays in the static
     * field and a later addListener reconnects it.
     */
    public void removeListener(final SocketListener listener) {
        final EquatableWeakReference<SocketListener> weakListener = new EquatableWeakReference<>(listener);
        listeners.remove(weakListener);
        Log.d(TAG, "Removing listener. Number of listeners is " + listeners.size() + ".");
        if (listeners.isEmpty()) {
            disconnect();
        }
    }

    /**
     * Only the connection state is checked, so events sent after connecting but before the session
     * is joined are emitted at once; only events sent while disconnected wait in the queue. The
     * heartbeat timer also calls this from its own thread.
     */
    public void send(@NonNull final OutboundEvent event) {
        if (isConnected()) {
            final String eventName = event.getEventName();
            final JSONObject body = event.toJSON();
            logOutboundEvent(event);
            this.client.emit(eventName, body);
        } else {
            outboundEventsQueue.add(event);
        }
    }

    private void sendWaitingOutboundMessages() {
        // Use copy of the queue to prevent cycle
        ArrayList<OutboundEvent> copyOfQueue = new ArrayList<>(outboundEventsQueue);
        // The queue is emptied before resending so that events send puts back, if the connection
        // has dropped again, land in the fresh queue and not in the list being iterated.
        outboundEventsQueue.clear();
        for (OutboundEvent event : copyOfQueue) {
            send(event);
        }
    }

    /**
     * The timeout is armed before connecting so it covers the whole handshake up to
     * session:joined.
     */
    private void connect() {
        setInitTimeout();
        Log.d(TAG, "Connecting…");
        client.connect();
    }

    private void disconnect() {
        Log.d(TAG, "Disconnecting…");
        // Cancelling first keeps a deliberate disconnect from later firing a stale initialization
        // error.
        cancelInitTimeout();
        client.disconnect();
    }

    /**
     * At most one timeout is pending; a second call while one is armed does nothing, so reconnect
     * attempts do not extend the 15-second window.
     */
    private synchronized void setInitTimeout() {
        initTimeoutLock.lock();
        try {
            if (initTimeoutTimerTask == null) {
                Log.d(TAG, "Starting chat initialization timeout of 15 seconds.");

                initTimeoutTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        Log.i(TAG, "Chat initialization timeout has been exceeded.");
                        // disconnect clears initTimeoutTimerTask through cancelInitTimeout, so the
                        // onError call below finds it null and dispatches this InitializationError
                        // unchanged instead of wrapping it again.
                        disconnect();
                        // The retry action calls connect, which arms a fresh timeout before
                        // reconnecting.
                        onError(new InitializationError(() -> connect()));
                    }
                };
                initTimeoutTimer.schedule(initTimeoutTimerTask, INIT_TIMEOUT);
            }
        } finally {
            initTimeoutLock.unlock();
        }
    }

    private synchronized void cancelInitTimeout() {
        initTimeoutLock.lock();
        try {
            if (initTimeoutTimerTask != null) {
                Log.d(TAG, "Clearing chat initialization timeout.");
                initTimeoutTimerTask.cancel();
                initTimeoutTimerTask = null;
            }
        } finally {
            initTimeoutLock.unlock();
        }
    }

    /**
     * Sends a HeartbeatEvent after 210 s and then every 210 s until cancelHearbeatTimer runs on
     * disconnect.
     */
    private void setHearbeatTimer() {
        if (heartbeatTimerTask == null) {
            Log.d(TAG, "Scheduling heartbeat timer…");
            heartbeatTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the heartbeat Timer thread; if the socket is not connected at that
                    // moment, the heartbeat goes into the outbound queue.
                    send(new HeartbeatEvent());
                }
            };
            heartbeatTimer.schedule(heartbeatTimerTask, SOFT_HEARTBEAT_INTERVAL, SOFT_HEARTBEAT_INTERVAL);
        }
    }

    private void cancelHearbeatTimer() {
        if (heartbeatTimerTask != null) {
            Log.d(TAG, "Invalidating heartbeat timer…");
            heartbeatTimerTask.cancel();
            heartbeatTimerTask = null;
        }
    }

    /**
     * Listeners hear about the connection before the session step. The session ID comes from
     * DataCache, not from sessionJoinedEvent, because onDisconnect clears that field while the
     * cached session outlives reconnects.
     */
    private void onConnect() {
        Log.d(TAG, "Connected to WebSocket.");

        dispatchConnect();

        final OutboundEvent event;
        Log.d(TAG, "SESSION CACHE - WEBSOCKET CONNECT");
        @Nullable final SessionJoinedEvent session = DataCache.getInstance().getSession();
        @Nullable final String sessionID = session != null ? session.getSessionID() : null;

        if (sessionID != null) {
            Log.d(TAG, "Found saved session.");
            event = new SessionJoinEvent(sessionID);
        } else {
            // With no saved session, a new one is requested with the cached token ID, and the
            // server's session:created reply leads to a join.
            event = new SessionCreateEvent(DataCache.getInstance().getTokenID());
        }
        send(event);
    }

    /**
     * The init timeout is not cancelled here, so a disconnect during initialization still ends in
     * the timeout's InitializationError.
     */
    private void onDisconnect() {
        Log.i(TAG, "Disconnected from WebSocket.");

        // Cleared so listeners added while offline are not handed a session from an earlier
        // connection.
        sessionJoinedEvent = null;
        cancelHearbeatTimer();

        dispatchDisconnect();
    }

    /**
     * The first argument is compared with known error codes. An invalid session clears the cached
     * session and requests a new one, but only when clearSession reports success. An invalid email
     * is sent to listeners as a SessionError. Any other code only has an effect while the init
     * timeout is pending; after that it is only logged.
     */
    private void onSocketError(final String name, final Object... args) {
        logSocketError(name, args);

        if (args.length > 0) {
            if (ServerError.ERROR_INVALID_SESSION.equals(args[0])) {
                if (DataCache.getInstance().clearSession()) {
                    sessionJoinedEvent = null;
                    send(new SessionCreateEvent(DataCache.getInstance().getTokenID()));
                }
            } else if (SessionError.ERROR_INVALID_EMAIL.equals(args[0])) {
                dispatchError(new SessionError(SessionError.ERROR_INVALID_EMAIL));
            } else if (initTimeoutTimerTask != null) {
                // disconnect clears the pending timeout, so onError then dispatches this
                // InitializationError as given.
                disconnect();
                onError(new InitializationError(() -> connect()));
            }
        }
    }


    /**
     * While initialization is pending, any error is replaced by an InitializationError with a
     * reconnect action after disconnecting; once the session has joined, errors reach listeners
     * unchanged.
     */
    private void onError(final @NonNull Throwable error) {
        logError(error);

        if (initTimeoutTimerTask != null) {
            disconnect();
            dispatchError(new InitializationError(() -> connect()));
        } else {
            dispatchError(error);
        }
    }

    /**
     * Events whose hasError returns a code go down the error path and are never dispatched. Names
     * without a case here, such as session:error, are dropped after that check.
     */
    private void onInboundEvent(@NonNull final InboundEvent event) {
        final String errorCode = event.hasError();
        if (errorCode != null) {
            onSocketError(event.getEventName(), errorCode);
            return;
        }

        switch (event.getEventName()) {
            case "session:created":
                onSessionCreated((SessionCreatedEvent) event);
                break;
            case "session:joined":
                onSessionJoined((SessionJoinedEvent) event);
                break;
            case "session:request:purge":
                onSessionRequestPurge((SessionRequestPurgeEvent) event);
                break;
            case "session:request:feedback":
                onSessionRequestFeedback((SessionRequestFeedbackEvent) event);
                break;
            case "session:feedback:rated":
                onSessionFeedbackRated((SessionFeedbackRatedEvent) event);
                break;
            case "storage:sync:updated":
                onStorageSyncUpdated((StorageSyncUpdatedEvent) event);
                break;
            case "message:sent":
                onMessageSent((MessageSentEvent) event);
                break;
            case "message:received":
                onMessageReceived((MessageReceivedEvent) event);
                break;
            case "message:compose:received":
                onComposeReceived((ComposeReceivedEvent) event);
                break;
            case "message:acknowledge:read:send":
                onMessageSentRead((MessageAcknowledgeReadSendEvent) event);
                break;
            case "message:updated":
                onMessageUpdated((MessageUpdatedEvent) event);
                break;
            case "message:removed":
                onMessageRemoved((MessageRemovedEvent) event);
                break;
            case "bucket:url:upload:generated":
                onUploadURLGenerated((BucketUrlUploadGeneratedEvent) event);
                break;
            case "media:animation:listed":
                onMediaAnimationListed((MediaAnimationListedEvent) event);
                break;
            case "helpdesk:article:suggested":
                onHelpdeskArticleSuggested((HelpdeskArticleSuggestedEvent) event);
                break;
            case "helpdesk:article:searched":
                onHelpdeskArticleSearched((HelpdeskArticleSearchedEvent) event);
                break;
            case "website:users:available":
                onWebsiteUsersAvailable((WebsiteUsersAvailableEvent) event);
                break;
            default:
                break;
        }
    }

    /**
     * A created session is not passed to listeners; it is joined at once, and listeners see the
     * result as session:joined.
     */
    private void onSessionCreated(@NonNull final SessionCreatedEvent event) {
        logInboundEvent(event);

        final String sessionID = event.getSessionId();
        send(new SessionJoinEvent(sessionID));
    }

    /**
     * Order matters. The timeout is cancelled first so later errors are no longer treated as
     * initialization failures. The event is kept for replay only if DataCache accepts it. The
     * heartbeat starts next, listeners see the join, and only then are queued outbound events
     * sent, after the session exists.
     */
    private void onSessionJoined(@NonNull final SessionJoinedEvent event) {
        cancelInitTimeout();
        event.ignoreUnsupportedMessagesToSync();
        if (DataCache.getInstance().setSession(event)) {
            sessionJoinedEvent = event;
        }
        setHearbeatTimer();

        logInboundEvent(event);

        dispatchEvent(event);

        sendWaitingOutboundMessages();
    }

    private void onSessionRequestPurge(@NonNull final SessionRequestPurgeEvent event) {
        logInboundEvent(event);

        dispatchEvent(event);
    }

    private void onSessionRequestFeedback(@NonNull final SessionRequestFeedbackEvent event) {
        logInboundEvent(event);

        dispatchEvent(event);
    }

    private void onSessionFeedbackRated(@NonNull final SessionFeedbackRatedEvent event) {
        logInboundEvent(event);

        dispatchEvent(event);
    }

    /**
     * Logged only; this event is never dispatched to listeners.
     */
    private void onStorageSyncUpdated(@NonNull final StorageSyncUpdatedEvent event) {
        logInboundEvent(event);
    }

    private void onComposeReceived(@NonNull final ComposeReceivedEvent event) {
        logInboundEvent(event);

        dispatchEvent(event);
    }

    private void onMessageSent(@NonNull final MessageSentEvent event) {
        logInboundEvent(event);

        dispatchEvent(event);
    }

    private void onMessageSentRead(@NonNull final MessageAcknowledgeReadSendEvent event) {
        logInboundEvent(event);

        dispatchEvent(event);
    }

    private void onMessageReceived(@NonNull final MessageReceivedEvent event) {
        logInboundEvent(event);

        dispatchEvent(event);
    }

    private void onMessageUpdated(@NonNull final MessageUpdatedEvent event) {
        logInboundEvent(event);

        dispatchEvent(event);
    }

    private void onMessageRemoved(@NonNull final MessageRemovedEvent event) {
        logInboundEvent(event);

        dispatchEvent(event);
    }

    private void onUploadURLGenerated(@NonNull final BucketUrlUploadGeneratedEvent event) {
        logInboundEvent(event);

        dispatchEvent(event);
    }

    private void onMediaAnimationListed(@NonNull final MediaAnimationListedEvent event) {
        logInboundEvent(event);

        dispatchEvent(event);
    }

    private void onHelpdeskArticleSuggested(@NonNull final HelpdeskArticleSuggestedEvent event) {
        logInboundEvent(event);

        dispatchEvent(event);
    }

    private void onHelpdeskArticleSearched(@NonNull final HelpdeskArticleSearchedEvent event) {
        logInboundEvent(event);

        dispatchEvent(event);
    }

    private void onWebsiteUsersAvailable(@NonNull final WebsiteUsersAvailableEvent event) {
        logInboundEvent(event);

        dispatchEvent(event);
    }

    /**
     * Each handler reads args[0] as a JSONObject and converts it with Event.fromJSON; a missing
     * argument or a null result drops the event without notice. The purge and feedback-request
     * handlers ignore the payload and build empty events, and website:users:available accepts only
     * a Boolean argument.
     */
    private void addSocketListeners() {
        this.client.on(Socket.EVENT_CONNECT, args -> {
                    onConnect();
                })
                .on(Socket.EVENT_DISCONNECT, args -> {
                    onDisconnect();
                })
                .on(Socket.EVENT_CONNECT_ERROR, (args) -> {
                    // Connection errors carry the library's own error objects, which are then
                    // compared with the server error codes in onSocketError.
                    onSocketError(Socket.EVENT_CONNECT_ERROR, args);
                })
                .on("session:created", (args) -> {
                    if (args.length > 0) {
                        final SessionCreatedEvent event = Event.fromJSON((JSONObject) args[0], SessionCreatedEvent.class);
                        if (event != null) {
                            onInboundEvent(event);
                        }
                    }
                })
                .on("session:joined", (args) -> {
                    if (args.length > 0) {
                        final SessionJoinedEvent event = Event.fromJSON((JSONObject) args[0], SessionJoinedEvent.class);
                        if (event != null) {
                            onInboundEvent(event);
                        }
                    }
                })
                .on("session:error", (args) -> {
                    if (args.length > 0) {
                        final SessionErrorEvent event = Event.fromJSON((JSONObject) args[0], SessionErrorEvent.class);
                        if (event != null) {
                            onInboundEvent(event);
                        }
                    }
                })
                .on("session:request:purge", (args) -> {
                    final SessionRequestPurgeEvent event = new SessionRequestPurgeEvent();
                    onInboundEvent(event);
                })
                .on("session:request:feedback", (args) -> {
                    final SessionRequestFeedbackEvent event = new SessionRequestFeedbackEvent();
                    onInboundEvent(event);
                })
                .on("session:feedback:rated", (args) -> {
                    if (args.length > 0) {
                        final SessionFeedbackRatedEvent event = Event.fromJSON((JSONObject) args[0], SessionFeedbackRatedEvent.class);
                        if (event != null) {
                            onInboundEvent(event);
                        }
                    }
                })
                .on("storage:sync:updated", (args) -> {
                    if (args.length > 0) {
                        final StorageSyncUpdatedEvent event = Event.fromJSON((JSONObject) args[0], StorageSyncUpdatedEvent.class);
                        if (event != null) {
                            onInboundEvent(event);
                        }
                    }
                })
                .on("message:compose:received", (args) -> {
                    if (args.length > 0) {
                        final ComposeReceivedEvent event = Event.fromJSON((JSONObject) args[0], ComposeReceivedEvent.class);
                        if (event != null) {
                            onInboundEvent(event);
                        }
                    }
                })
                .on("message:sent", (args) -> {
                    if (args.length > 0) {
                        final MessageSentEvent event = Event.fromJSON((JSONObject) args[0], MessageSentEvent.class);
                        if (event != null) {
                            onInboundEvent(event);
                        }
                    }
                })
                .on("message:acknowledge:read:send", (args) -> {
                    if (args.length > 0) {
                        final MessageAcknowledgeReadSendEvent event = Event.fromJSON((JSONObject) args[0], MessageAcknowledgeReadSendEvent.class);
                        if (event != null) {
                            onInboundEvent(event);
                        }
                    }
                })
                .on("message:received", (args) -> {
                    if (args.length > 0) {
                        final MessageReceivedEvent event = Event.fromJSON((JSONObject) args[0], MessageReceivedEvent.class);
                        if (event != null) {
                            onInboundEvent(event);
                        }
                    }
                })
                .on("message:updated", (args) -> {
                    if (args.length > 0) {
                        final MessageUpdatedEvent event = Event.fromJSON((JSONObject) args[0], MessageUpdatedEvent.class);
                        if (event != null) {
                            onInboundEvent(event);
                        }
                    }
                })
                .on("message:removed", (args) -> {
                    if (args.length > 0) {
                        final MessageRemovedEvent event = Event.fromJSON((JSONObject) args[0], MessageRemovedEvent.class);
                        if (event != null) {
                            onInboundEvent(event);
                        }
                    }
                })
                .on("bucket:url:upload:generated", (args) -> {
                    if (args.length > 0) {
                        final BucketUrlUploadGeneratedEvent event = Event.fromJSON((JSONObject) args[0], BucketUrlUploadGeneratedEvent.class);
                        if (event != null) {
                            onInboundEvent(event);
                        }
                    }
                })
                .on("media:animation:listed", args -> {
                    if (args.length > 0) {
                        final MediaAnimationListedEvent event = Event.fromJSON((JSONObject) args[0], MediaAnimationListedEvent.class);
                        if (event != null) {
                            onInboundEvent(event);
                        }
                    }
                })
                .on("helpdesk:article:suggested", (args) -> {
                    if (args.length > 0) {
                        final HelpdeskArticleSuggestedEvent event = Event.fromJSON((JSONObject) args[0], HelpdeskArticleSuggestedEvent.class);
                        if (event != null) {
                            onInboundEvent(event);
                        }
                    }
                })
                .on("helpdesk:article:searched", (args) -> {
                    if (args.length > 0) {
                        final HelpdeskArticleSearchedEvent event = Event.fromJSON((JSONObject) args[0], HelpdeskArticleSearchedEvent.class);
                        if (event != null) {
                            onInboundEvent(event);
                        }
                    }
                })
                .on("website:users:available", (args) -> {
                    if (args.length > 0) {
                        final Object arg = args[0];
                        if (arg instanceof Boolean) {
                            final WebsiteUsersAvailableEvent event = new WebsiteUsersAvailableEvent((Boolean) arg);
                            onInboundEvent(event);
                        }
                    }
                });
    }

    /**
     * cleanListeners drops references whose listener has been collected before the loop
     * dereferences them. The global Crisp hook runs after every listener.
     */
    private void dispatchConnect() {
        cleanListeners();

        for (WeakReference<SocketListener> listener : listeners) {
            listener.get().onConnect();
        }

        Crisp.onSocketConnected();
    }

    /**
     * Same pattern as dispatchConnect, ending with the global disconnected hook.
     */
    private void dispatchDisconnect() {
        cleanListeners();

        for (WeakReference<SocketListener> listener : listeners) {
            listener.get().onDisconnect();
        }

        Crisp.onSocketDisconnected();
    }

    /**
     * Unlike connect and disconnect, errors have no global Crisp hook and go only to registered
     * listeners.
     */
    private void dispatchError(@NonNull final Throwable error) {
        cleanListeners();

        for (WeakReference<SocketListener> listener : listeners) {
            listener.get().onError(error);
        }
    }

    private void dispatchEvent(@NonNull final InboundEvent event) {
        cleanListeners();

        for (WeakReference<SocketListener> listener : listeners) {
            listener.get().onEvent(event);
        }
    }

    /**
     * Removing through the iterator avoids the ConcurrentModificationException that removing from
     * the list inside a for-each loop would throw.
     */
    private void cleanListeners() {
        final Iterator<EquatableWeakReference<SocketListener>> it = listeners.iterator();
        while (it.hasNext()) {
            final WeakReference<SocketListener> listener = it.next();
            if (listener.get() == null) {
                it.remove();
            }
        }
    }

    private void logInboundEvent(@NonNull final InboundEvent event) {
        Log.d(TAG, "Received action " + event.getEventName());
    }

    private void logOutboundEvent(@NonNull final OutboundEvent event) {
        Log.d(TAG, "Sending action " + event.getEventName());
    }

    private void logError(@NonNull final Throwable error) {
        Log.e(TAG, error.toString());
    }

    /**
     * Puts each argument on its own tab-indented line, separated by commas: arguments "a" and "b"
     * give "Args: [", "\ta,", "\tb", "]" on four lines, while no arguments give an empty line
     * between the brackets.
     */
    private void logSocketError(@NonNull final String eventName, final Object... args) {
        final StringBuilder builder = new StringBuilder("Args: [\n");
        final int amount = args.length;
        int index = 0;

        for (Object arg : args) {
            builder.append('\t');
            builder.append(arg);
            index++;
            if (index < amount) {
                builder.append(",\n");
            }
        }

        Log.e(TAG, "A websocket error occured.\nName: " + eventName + "\n" + builder.append("\n]").toString());
    }

    private void configureSocketIOLogLevel() {
    }

}
