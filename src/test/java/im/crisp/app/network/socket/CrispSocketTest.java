/*
 * Drives CrispSocket end to end against StandInServer. The test logs in over HTTP, builds a Basic
 * authorization from the session's identifier and key, and fetches the website's socket endpoints.
 * It then opens one socket with a wrong key, which must end in onConnectError, and one with the
 * real session, which must connect. A message posted over HTTP must reach the operator's socket as
 * a message:send event. Stopping the server must then count as a disconnect and not as a refusal.
 * The steps run in this order because each needs the session or the connection made by the one
 * before it.
 */
package im.crisp.app.network.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import im.crisp.app.network.serial.data.CrispAPILoginData;
import im.crisp.app.network.serial.data.CrispAPIWebsiteConnectEndpointsData;
import im.crisp.app.network.serial.data.CrispAPIWebsiteData;
import im.crisp.app.network.serial.data.message.content.CrispAPIMessageTextContent;
import im.crisp.app.network.serial.events.InboundEvent;
import im.crisp.app.network.serial.events.inbound.MessageSendEvent;
import im.crisp.app.network.serial.parse.GsonUtils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CrispSocketTest {

    /**
     * Each latch starts at 1, so the first callback of its kind releases await and any later ones
     * change nothing. Events queue up so the test can poll them from its own thread while the
     * socket delivers them on another.
     */
    private static final class Listener implements CrispSocket.SocketListener {
        final CountDownLatch connected = new CountDownLatch(1);
        final CountDownLatch refused = new CountDownLatch(1);
        final CountDownLatch disconnected = new CountDownLatch(1);
        final BlockingQueue<InboundEvent> events = new LinkedBlockingQueue<>();

        @Override
        public void onEvent(InboundEvent event) {
            events.add(event);
        }

        @Override
        public void onConnect() {
            connected.countDown();
        }

        @Override
        public void onDisconnect() {
            disconnected.countDown();
        }

        @Override
        public void onConnectError() {
            refused.countDown();
        }
    }

    @Test
    public void authenticatesAndReceivesTheVisitorsMessageAndOnlyARefusedSessionIsAConnectError() throws Exception {
        StandInServer server = StandInServer.start();
        try {
            // The login call sends no Authorization header, so post skips it when given null.
            String login = post(server.getBaseURL() + "user/session/login", null,
                    "{\"email\":\"operator@example.com\",\"password\":\"operator-password\"}");
            CrispAPILoginData session = GsonUtils.get().fromJson(GsonUtils.get().fromJson(login, JsonObject.class).get("data"), CrispAPILoginData.class);
            // The credentials are identifier:key, UTF-8 encoded and then Base64 encoded, as HTTP
            // Basic authentication expects. The same header then authorizes the endpoints request
            // and the message post.
            String authorization = "Basic " + Base64.getEncoder().encodeToString((session.getIdentifier() + ":" + session.getKey()).getBytes(StandardCharsets.UTF_8));
            String endpoints = get(server.getBaseURL() + "website/" + StandInServer.WEBSITE_ID + "/connect/endpoints", authorization);
            // The website is built from JSON holding only its id. Its socket URL is set just below
            // from the endpoints response, and CrispSocket connects to that URL.
            CrispAPIWebsiteData website = GsonUtils.get().fromJson("{\"id\":\"" + StandInServer.WEBSITE_ID + "\"}", CrispAPIWebsiteData.class);
            website.setSocketURL(GsonUtils.get().fromJson(GsonUtils.get().fromJson(endpoints, JsonObject.class).get("data"), CrispAPIWebsiteConnectEndpointsData.class));

            Listener refusedListener = new Listener();
            // Same user and identifier but a wrong key, so the server must refuse the session and
            // the refused latch must fall within 10 seconds.
            CrispSocket.getInstance(website, new CrispAPILoginData(session.getUserId(), session.getIdentifier(), "wrong-key"), refusedListener).connect();
            assertTrue(refusedListener.refused.await(10, TimeUnit.SECONDS));
            // After a refusal no socket counts as connected.
            assertFalse(CrispSocket.isSocketConnected());

            Listener listener = new Listener();
            CrispSocket.getInstance(website, session, listener).connect();
            assertTrue(listener.connected.await(10, TimeUnit.SECONDS));
            // The connected check depends on the website id: the connected id gives true and any
            // other id gives false.
            assertTrue(CrispSocket.isSocketConnected(StandInServer.WEBSITE_ID));
            assertFalse(CrispSocket.isSocketConnected("website-2"));

            // The visitor side writes in a conversation; the operator's socket gets it as a message:send event.
            post(server.getBaseURL() + "website/" + StandInServer.WEBSITE_ID + "/conversation/" + StandInServer.BOB_SESSION_ID + "/message", authorization,
                    "{\"type\":\"text\",\"from\":\"user\",\"origin\":\"chat\",\"content\":\"Is it in stock?\"}");
            // Other inbound events may arrive before the message. The loop drops them until a
            // MessageSendEvent comes. If none comes within a 10 second poll, event is null and the
            // cast below fails the test.
            InboundEvent event = listener.events.poll(10, TimeUnit.SECONDS);
            while (event != null && !(event instanceof MessageSendEvent)) {
                event = listener.events.poll(10, TimeUnit.SECONDS);
            }
            assertEquals("Is it in stock?", ((CrispAPIMessageTextContent) ((MessageSendEvent) event).getMessage().getContent()).getText());

            // A lost connection is no refusal: it must not log out.
            server.stop();
            assertTrue(listener.disconnected.await(10, TimeUnit.SECONDS));
            assertEquals(1, listener.refused.getCount());
            CrispSocket.getInstance().disconnect(true);
        } finally {
            server.stop();
        }
    }

    /**
     * This is a plain GET with the given header. HttpURLConnection throws on an error status when
     * the input stream is read, so a failed request fails the test instead of returning an error
     * body.
     */
    private static String get(String url, String authorization) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestProperty("Authorization", authorization);
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /**
     * setDoOutput must come before getOutputStream. The body is written and the stream closed
     * before the response is read, so the request is complete when the server answers.
     */
    private static String post(String url, String authorization, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        if (authorization != null) {
            connection.setRequestProperty("Authorization", authorization);
        }
        try (OutputStream stream = connection.getOutputStream()) {
            stream.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
