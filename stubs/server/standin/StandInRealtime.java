/*
 * Stand-in for the outside realtime endpoint (socket.io) the app's CrispSocket connects to, for
 * tests and local runs; not part of the app. Served by netty-socketio on loopback: the socket
 * authenticates with the "authentication" event (username/password = the REST session's
 * identifier/key, rooms = website ids) and gets "authenticated" or "unauthorized"; the heartbeat
 * ("session:heartbeat") is handed to StandInServer with the socket's session identifier; every
 * state change the REST side makes is emitted to the website's room under the event name the app
 * subscribes to.
 * The chat SDK's visitor sockets (no authentication; "session:create" / "session:join") are handed
 * to StandInServer through onVisitor; a joined visitor is in its session's room and also gets the
 * conversation events its own socket subscribes to (VISITOR_EVENTS).
 */
package standin;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.ToNumberPolicy;

import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

final class StandInRealtime {

    private static final String PATH = "/socket.io";
    private static final String USER_ROOM = "user";
    private static final String SESSION_KEY = "session_id";
    private static final String IDENTIFIER_KEY = "identifier";
    /** Conversation events that the chat SDK's socket subscribes to as well. */
    private static final Set<String> VISITOR_EVENTS = Set.of("message:received", "message:updated", "message:removed",
            "message:acknowledge:read:send", "session:request:purge",
            "session:request:feedback");

    /** Numbers stay whole (fingerprints, timestamps) on their way to the socket's JSON. */
    private final Gson gson = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    private final SocketIOServer server;
    private final int port;

    /**
     * @param sessions  REST sessions (identifier to key) that the socket authentication checks
     * @param heartbeat called with the session identifier and the heartbeat body of an authenticated socket
     */
    StandInRealtime(int port, Map<String, String> sessions, BiConsumer<String, JsonObject> heartbeat) {
        this.port = port;
        final Configuration configuration = new Configuration();
        configuration.setHostname("127.0.0.1");
        configuration.setPort(port);
        configuration.setContext(PATH);
        server = new SocketIOServer(configuration);
        server.addEventListener("authentication", Map.class, (client, data, ack) -> {
            final JsonObject authentication = gson.toJsonTree(data).getAsJsonObject();
            final String username = authentication.get("username").getAsString();
            if (!authentication.get("password").getAsString().equals(sessions.get(username))) {
                client.sendEvent("unauthorized", Map.of("error", "invalid_session"));
                return;
            }
            for (JsonElement room : authentication.getAsJsonArray("rooms")) {
                client.joinRoom(room.getAsString());
            }
            client.joinRoom(USER_ROOM);
            client.set(IDENTIFIER_KEY, username);
            client.sendEvent("authenticated", Map.of());
        });
        server.addEventListener("session:heartbeat", Map.class, (client, data, ack) -> {
            if (client.getAllRooms().contains(USER_ROOM)) {
                heartbeat.accept(client.get(IDENTIFIER_KEY), gson.toJsonTree(data).getAsJsonObject());
            }
        });
    }

    void start() {
        server.start();
    }

    void stop() {
        server.stop();
    }

    /** The payload as the socket sends it: members without a value are left out. */
    private Map<?, ?> map(JsonObject payload) {
        return gson.fromJson(gson.toJson(payload), Map.class);
    }

    /** The address the REST call website/{id}/connect/endpoints hands out. */
    String getURL() {
        return "http://127.0.0.1:" + port + PATH + "/";
    }

    /** Sends an event to every socket authenticated for the website, and to the session's visitor when it is theirs too. */
    void emit(String websiteId, String eventName, JsonObject payload) {
        server.getRoomOperations(websiteId).sendEvent(eventName, map(payload));
        if (VISITOR_EVENTS.contains(eventName) && payload.has(SESSION_KEY)) {
            server.getRoomOperations(payload.get(SESSION_KEY).getAsString()).sendEvent(eventName, map(payload));
        }
    }

    /** Hands an event of a visitor socket (the SDK's, unauthenticated) to the handler, with its body. */
    void onVisitor(String eventName, BiConsumer<SocketIOClient, JsonObject> handler) {
        server.addEventListener(eventName, Map.class, (client, data, ack) -> handler.accept(client, gson.toJsonTree(data).getAsJsonObject()));
    }

    /** The session a visitor socket joined, or null. */
    static String session(SocketIOClient client) {
        return client.get(SESSION_KEY);
    }

    /** Puts a visitor socket in its session's room. */
    static void join(SocketIOClient client, String sessionId) {
        client.set(SESSION_KEY, sessionId);
        client.joinRoom(sessionId);
    }

    /** Sends an event to one socket. */
    void reply(SocketIOClient client, String eventName, JsonObject payload) {
        client.sendEvent(eventName, map(payload));
    }

    /** Sends an event to the operator's own sockets (answers to the operator's own requests). */
    void emitToOperator(String eventName, JsonObject payload) {
        server.getRoomOperations(USER_ROOM).sendEvent(eventName, map(payload));
    }
}
