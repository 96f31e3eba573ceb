/*
 * Stand-in for the outside realtime endpoint (socket.io) the app's CrispSocket connects to, for
 * tests and local runs; not part of the app. Served by netty-socketio on loopback: the socket
 * authenticates with the "authentication" event (username/password = the REST session's
 * identifier/key, rooms = website ids) and gets "authenticated" or "unauthorized"; the heartbeat
 * ("session:heartbeat") is handed to StandInServer; every state change the REST side makes is
 * emitted to the website's room under the event name the app subscribes to.
 */
package standin;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.ToNumberPolicy;

import java.util.Map;
import java.util.function.Consumer;

final class StandInRealtime {

    private static final String PATH = "/socket.io";
    private static final String USER_ROOM = "user";

    /** Numbers stay whole (fingerprints, timestamps) on their way to the socket's JSON. */
    private final Gson gson = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    private final SocketIOServer server;
    private final int port;

    /**
     * @param sessions  REST sessions (identifier to key) that the socket authentication checks
     * @param heartbeat called with the heartbeat body of an authenticated socket
     */
    StandInRealtime(int port, Map<String, String> sessions, Consumer<JsonObject> heartbeat) {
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
            client.sendEvent("authenticated", Map.of());
        });
        server.addEventListener("session:heartbeat", Map.class, (client, data, ack) -> {
            if (client.getAllRooms().contains(USER_ROOM)) {
                heartbeat.accept(gson.toJsonTree(data).getAsJsonObject());
            }
        });
    }

    void start() {
        server.start();
    }

    void stop() {
        server.stop();
    }

    /** The address the REST call website/{id}/connect/endpoints hands out. */
    String getURL() {
        return "http://127.0.0.1:" + port + PATH + "/";
    }

    /** Sends an event to every socket authenticated for the website. */
    void emit(String websiteId, String eventName, JsonObject payload) {
        server.getRoomOperations(websiteId).sendEvent(eventName, gson.fromJson(payload, Map.class));
    }

    /** Sends an event to the operator's own sockets (answers to the operator's own requests). */
    void emitToOperator(String eventName, JsonObject payload) {
        server.getRoomOperations(USER_ROOM).sendEvent(eventName, gson.fromJson(payload, Map.class));
    }
}
