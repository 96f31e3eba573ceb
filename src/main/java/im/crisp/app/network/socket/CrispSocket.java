/*
 * Manages one realtime socket.io connection per website and login session, kept in a static
 * instance that is replaced whenever a new website or session needs one. connect() opens the
 * transport, and every connect or reconnect sends an authenticate event with the session's
 * identifier and key. The server's "authenticated" reply sets the authenticated flag, starts the
 * heartbeat and notifies the listener. An "unauthorized" reply closes the client for good and
 * reports a connect error. Every other subscribed event is parsed into the class mapped to its
 * name and forwarded only when it carries no error. The static instance is guarded by the class
 * lock, and the heartbeat task by the instance monitor.
 */
package im.crisp.app.network.socket;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import im.crisp.app.network.serial.data.CrispAPILoginData;
import im.crisp.app.network.serial.data.CrispAPIWebsiteData;
import im.crisp.app.network.serial.data.message.CrispAPIMessageData;
import im.crisp.app.network.serial.events.Event;
import im.crisp.app.network.serial.events.InboundEvent;
import im.crisp.app.network.serial.events.OutboundEvent;
import im.crisp.app.network.serial.events.inbound.AuthenticatedEvent;
import im.crisp.app.network.serial.events.inbound.BucketURLAvatarGeneratedEvent;
import im.crisp.app.network.serial.events.inbound.BucketURLUploadGeneratedEvent;
import im.crisp.app.network.serial.events.inbound.MediaAnimationListedEvent;
import im.crisp.app.network.serial.events.inbound.MessageAcknowledgeReadReceivedEvent;
import im.crisp.app.network.serial.events.inbound.MessageAcknowledgeReadSentEvent;
import im.crisp.app.network.serial.events.inbound.MessageComposeReceiveEvent;
import im.crisp.app.network.serial.events.inbound.MessageComposeSendEvent;
import im.crisp.app.network.serial.events.inbound.MessageReceivedEvent;
import im.crisp.app.network.serial.events.inbound.MessageRemovedEvent;
import im.crisp.app.network.serial.events.inbound.MessageSendEvent;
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
import im.crisp.app.network.serial.events.inbound.UnauthorizedEvent;
import im.crisp.app.network.serial.events.inbound.WebsiteUpdateOperatorsAvailabilityEvent;
import im.crisp.app.network.serial.events.inbound.WebsiteVisitorsCountUpdateEvent;
import im.crisp.app.network.serial.events.outbound.AuthenticateEvent;
import im.crisp.app.network.serial.events.outbound.HeartbeatEvent;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.engineio.client.transports.WebSocket;

import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Realtime connection of the operator to one website, at the socket address the website's connect
 * endpoints give. On connect it authenticates with the REST session's identifier and key, then
 * keeps the operator online with a heartbeat; each inbound event is parsed into its own class and
 * handed to the {@link SocketListener}. Only a refused authentication is reported as a connect
 * error: a lost connection reconnects by itself.
 */
public final class CrispSocket {

    private static final String TAG = "CrispSocket";

    /**
     * Callbacks of the realtime connection.
     */
    public interface SocketListener {

        /**
         * Receives every parsed event except the two authentication replies, and only those whose
         * hasError() is null.
         */
        void onEvent(InboundEvent event);

        /**
         * The socket is connected and authenticated.
         */
        void onConnect();

        /**
         * Called on every socket.io disconnect event, including ones the client will then retry by
         * itself.
         */
        void onDisconnect();

        /**
         * The server refused the authentication: the session is no longer valid.
         */
        void onConnectError();

    }

    /**
     * Connection timeout in milliseconds, here 15 s.
     */
    private static final long TIMEOUT = 15 * 1000;

    /**
     * Reconnection backoff starts at 10 s and is capped at 30 s by RECONNECTION_DELAY_MAX.
     */
    private static final long RECONNECTION_DELAY = 10 * 1000;

    private static final long RECONNECTION_DELAY_MAX = 30 * 1000;

    /**
     * 210 000 ms, so a heartbeat goes out every 3.5 minutes once authenticated.
     */
    private static final long HEARTBEAT_INTERVAL = 210 * 1000;

    /**
     * Inbound event classes by event name; Gson builds them through their no-argument constructor,
     * which sets the event name. The two message events are built from their message data instead.
     */
    private static final Map<String, Class<? extends InboundEvent>> sEventClasses = new HashMap<>();

    static {
        // addSocketListeners() subscribes exactly these keys, so an event name missing from this
        // map is never received or parsed.
        sEventClasses.put(AuthenticatedEvent.EVENT_NAME, AuthenticatedEvent.class);
        sEventClasses.put(UnauthorizedEvent.EVENT_NAME, UnauthorizedEvent.class);
        sEventClasses.put(WebsiteVisitorsCountUpdateEvent.EVENT_NAME, WebsiteVisitorsCountUpdateEvent.class);
        sEventClasses.put(SessionAvailabilityUpdateEvent.EVENT_NAME, SessionAvailabilityUpdateEvent.class);
        sEventClasses.put(SessionInitiatedEvent.EVENT_NAME, SessionInitiatedEvent.class);
        sEventClasses.put(SessionSetAvatarEvent.EVENT_NAME, SessionSetAvatarEvent.class);
        sEventClasses.put(SessionSetBlockedEvent.EVENT_NAME, SessionSetBlockedEvent.class);
        sEventClasses.put(SessionSetDataEvent.EVENT_NAME, SessionSetDataEvent.class);
        sEventClasses.put(SessionSetEmailEvent.EVENT_NAME, SessionSetEmailEvent.class);
        sEventClasses.put(SessionSetMentionsEvent.EVENT_NAME, SessionSetMentionsEvent.class);
        sEventClasses.put(SessionSetRoutingEvent.EVENT_NAME, SessionSetRoutingEvent.class);
        sEventClasses.put(SessionSetPhoneEvent.EVENT_NAME, SessionSetPhoneEvent.class);
        sEventClasses.put(SessionSetNicknameEvent.EVENT_NAME, SessionSetNicknameEvent.class);
        sEventClasses.put(SessionSetParticipantsEvent.EVENT_NAME, SessionSetParticipantsEvent.class);
        sEventClasses.put(SessionSetSegmentsEvent.EVENT_NAME, SessionSetSegmentsEvent.class);
        sEventClasses.put(SessionSetStateEvent.EVENT_NAME, SessionSetStateEvent.class);
        sEventClasses.put(SessionSetOpenedEvent.EVENT_NAME, SessionSetOpenedEvent.class);
        sEventClasses.put(SessionSetClosedEvent.EVENT_NAME, SessionSetClosedEvent.class);
        sEventClasses.put(SessionSyncGeolocationEvent.EVENT_NAME, SessionSyncGeolocationEvent.class);
        sEventClasses.put(SessionSyncLocalesEvent.EVENT_NAME, SessionSyncLocalesEvent.class);
        sEventClasses.put(SessionSyncPagesEvent.EVENT_NAME, SessionSyncPagesEvent.class);
        sEventClasses.put(SessionSyncSystemEvent.EVENT_NAME, SessionSyncSystemEvent.class);
        sEventClasses.put(SessionSyncTimezoneEvent.EVENT_NAME, SessionSyncTimezoneEvent.class);
        sEventClasses.put(SessionRemovedEvent.EVENT_NAME, SessionRemovedEvent.class);
        sEventClasses.put(SessionVerifyUpdateEvent.EVENT_NAME, SessionVerifyUpdateEvent.class);
        sEventClasses.put(PeopleBindSessionEvent.EVENT_NAME, PeopleBindSessionEvent.class);
        sEventClasses.put(PeopleProfileUpdatedEvent.EVENT_NAME, PeopleProfileUpdatedEvent.class);
        sEventClasses.put(MessageSendEvent.EVENT_NAME, MessageSendEvent.class);
        sEventClasses.put(MessageReceivedEvent.EVENT_NAME, MessageReceivedEvent.class);
        sEventClasses.put(MessageUpdatedEvent.EVENT_NAME, MessageUpdatedEvent.class);
        sEventClasses.put(MessageComposeSendEvent.EVENT_NAME, MessageComposeSendEvent.class);
        sEventClasses.put(MessageComposeReceiveEvent.EVENT_NAME, MessageComposeReceiveEvent.class);
        sEventClasses.put(MessageAcknowledgeReadReceivedEvent.EVENT_NAME, MessageAcknowledgeReadReceivedEvent.class);
        sEventClasses.put(MessageAcknowledgeReadSentEvent.EVENT_NAME, MessageAcknowledgeReadSentEvent.class);
        sEventClasses.put(MessageRemovedEvent.EVENT_NAME, MessageRemovedEvent.class);
        sEventClasses.put(WebsiteUpdateOperatorsAvailabilityEvent.EVENT_NAME, WebsiteUpdateOperatorsAvailabilityEvent.class);
        sEventClasses.put(BucketURLAvatarGeneratedEvent.EVENT_NAME, BucketURLAvatarGeneratedEvent.class);
        sEventClasses.put(BucketURLUploadGeneratedEvent.EVENT_NAME, BucketURLUploadGeneratedEvent.class);
        sEventClasses.put(MediaAnimationListedEvent.EVENT_NAME, MediaAnimationListedEvent.class);
        sEventClasses.put(TranslationProcessedEvent.EVENT_NAME, TranslationProcessedEvent.class);
    }

    /**
     * Current connection; replaced for each new website or session, cleared on logout.
     */
    private static CrispSocket sInstance;

    private final String websiteId;

    private final CrispAPILoginData session;

    private final SocketListener listener;

    /**
     * One client per instance, and its listeners are registered once in the constructor, so
     * automatic reconnections reuse them.
     */
    private final Socket client;

    /**
     * Cancelled only by disconnect(true), after which this Timer can never schedule a task again.
     */
    private final Timer heartbeatTimer = new Timer();

    /**
     * Non-null exactly while a heartbeat is scheduled, and read and written only under this
     * instance's monitor.
     */
    private TimerTask heartbeatTimerTask;

    /**
     * TRUE between "authenticated" and the next disconnection.
     */
    private volatile boolean authenticated;

    /**
     * Builds the client but does not connect.
     */
    private CrispSocket(@NonNull CrispAPIWebsiteData website, @NonNull CrispAPILoginData session, @NonNull SocketListener listener) throws URISyntaxException {
        this.websiteId = website.getId();
        this.session = session;
        this.listener = listener;

        final URL socketURL = website.getSocketURL();
        final IO.Options options = new IO.Options();
        options.reconnectionDelay = RECONNECTION_DELAY;
        options.reconnectionDelayMax = RECONNECTION_DELAY_MAX;
        options.timeout = TIMEOUT;
        // WebSocket transport only, with no long-polling fallback.
        options.transports = new String[]{WebSocket.NAME};
        options.path = socketURL.getPath();

        client = IO.socket(socketURL.getProtocol() + "://" + socketURL.getAuthority(), options);
        // Listeners are attached before any connect(), so no early event is missed.
        addSocketListeners();
    }

    /**
     * Replaces the current connection with one for this website and session.
     *
     * @return the new connection, not connected yet, or null when the website has no socket URL
     */
    @Nullable
    public static synchronized CrispSocket getInstance(@NonNull CrispAPIWebsiteData website, @NonNull CrispAPILoginData session, @NonNull SocketListener listener) {
        // The previous connection is dropped first, even when the new one cannot be built.
        if (sInstance != null) {
            sInstance.disconnect(true);
        }
        // When the URL is null or invalid, disconnect(true) above has already cleared sInstance,
        // so null is returned.
        if (website.getSocketURL() != null) {
            try {
                sInstance = new CrispSocket(website, session, listener);
            } catch (URISyntaxException e) {
                Log.e(TAG, "Invalid socket URL " + website.getSocketURL(), e);
            }
        }
        return sInstance;
    }

    /**
     * @return the current connection, or null before the connect endpoints were issued
     */
    @Nullable
    public static synchronized CrispSocket getInstance() {
        return sInstance;
    }

    public static synchronized boolean isSocketConnected() {
        return sInstance != null && sInstance.isConnected();
    }

    public static synchronized boolean isSocketConnected(String websiteId) {
        // Also requires that the current connection belongs to the given website.
        return isSocketConnected() && sInstance.websiteId.equals(websiteId);
    }

    private boolean isConnected() {
        // An open transport is not enough: the server must also have answered "authenticated"
        // since the last disconnection.
        return client.connected() && authenticated;
    }

    public void connect() {
        Log.d(TAG, "Connecting…");
        // Returns at once, and success reaches the listener later through onConnect(), after
        // authentication.
        client.connect();
    }

    public void disconnect() {
        // Keeps the listeners and the static instance, so connect() can be called again later.
        disconnect(false);
    }

    /**
     * @param forget TRUE to also drop this connection, so that nothing reconnects it (logout)
     */
    public void disconnect(boolean forget) {
        Log.d(TAG, "Disconnecting…");
        cancelHeartbeatTimer();
        client.disconnect();
        if (forget) {
            // off() removes every listener from the client, so later events from it reach nobody,
            // and the Timer is stopped for good.
            client.off();
            heartbeatTimer.cancel();
            synchronized (CrispSocket.class) {
                // Clears the static reference only if it still points here, so disposing of an old
                // instance never drops a newer one.
                if (sInstance == this) {
                    sInstance = null;
                }
            }
        }
    }

    private void send(@NonNull OutboundEvent event) {
        Log.d(TAG, "Sending action " + event.getEventName());
        client.emit(event.getEventName(), event.toJSON());
    }

    private void addSocketListeners() {
        client.on(Socket.EVENT_CONNECT, args -> onConnect())
                .on(Socket.EVENT_DISCONNECT, args -> onDisconnect())
                .on(Socket.EVENT_CONNECT_ERROR, args -> Log.i(TAG, "Cannot connect, the client retries: " + (args.length > 0 ? args[0] : "")));
        for (String eventName : sEventClasses.keySet()) {
            client.on(eventName, args -> {
                // Events whose first argument is not a JSON object are dropped without notice.
                if (args.length > 0 && args[0] instanceof JSONObject) {
                    // Each handler captures its own eventName, so it parses with the class mapped
                    // to that name.
                    onInboundEvent(parse(eventName, (JSONObject) args[0]));
                }
            });
        }
    }

    @NonNull
    private static InboundEvent parse(@NonNull String eventName, @NonNull JSONObject json) {
        switch (eventName) {
            case MessageSendEvent.EVENT_NAME:
                // The two message events wrap CrispAPIMessageData parsed from the whole payload
                // instead of being parsed as themselves.
                return new MessageSendEvent(Event.fromJSON(json, CrispAPIMessageData.class));
            case MessageReceivedEvent.EVENT_NAME:
                return new MessageReceivedEvent(Event.fromJSON(json, CrispAPIMessageData.class));
            default:
                // This lookup always finds a class, because only names from the map are
                // subscribed.
                return Event.fromJSON(json, sEventClasses.get(eventName));
        }
    }

    private void onConnect() {
        Log.d(TAG, "Connected, authenticating…");
        // Runs on every connect, including automatic reconnects, so each new transport
        // authenticates again with the same session credentials.
        send(new AuthenticateEvent(session.getIdentifier(), session.getKey(), websiteId));
    }

    private void onDisconnect() {
        Log.i(TAG, "Disconnected.");
        // Makes isSocketConnected() false until the next "authenticated" event.
        authenticated = false;
        cancelHeartbeatTimer();
        listener.onDisconnect();
    }

    private void onInboundEvent(@NonNull InboundEvent event) {
        Log.d(TAG, "Received action " + event.getEventName());
        switch (event.getEventName()) {
            case AuthenticatedEvent.EVENT_NAME:
                // The flag and heartbeat are set before the listener is told, so
                // isSocketConnected() is already true inside listener.onConnect().
                authenticated = true;
                setHeartbeatTimer();
                listener.onConnect();
                break;
            case UnauthorizedEvent.EVENT_NAME:
                // The credentials are refused: stop retrying with them.
                authenticated = false;
                cancelHeartbeatTimer();
                // The instance keeps its listeners but stays idle until connect() is called again,
                // still with the same session.
                client.disconnect();
                listener.onConnectError();
                break;
            default:
                // A non-null hasError() value is the error: it is logged, and the event never
                // reaches the listener.
                if (event.hasError() != null) {
                    Log.e(TAG, "Event " + event.getEventName() + " failed: " + event.hasError());
                } else {
                    listener.onEvent(event);
                }
                break;
        }
    }

    /**
     * Sends a heartbeat at once, then every {@link #HEARTBEAT_INTERVAL} until disconnected.
     */
    private synchronized void setHeartbeatTimer() {
        // The null check keeps a repeated "authenticated" event from scheduling a second timer.
        if (heartbeatTimerTask == null) {
            heartbeatTimerTask = new TimerTask() {
                @Override
                public void run() {
                    send(new HeartbeatEvent());
                }
            };
            // Fixed-delay schedule with no initial delay: heartbeats go out at 0 s, 210 s, 420 s
            // and so on after authentication, on the Timer's own thread.
            heartbeatTimer.schedule(heartbeatTimerTask, 0, HEARTBEAT_INTERVAL);
        }
    }

    private synchronized void cancelHeartbeatTimer() {
        if (heartbeatTimerTask != null) {
            // A cancelled TimerTask cannot be rescheduled, so clearing the reference lets
            // setHeartbeatTimer() create a new one on the next authentication.
            heartbeatTimerTask.cancel();
            heartbeatTimerTask = null;
        }
    }
}
