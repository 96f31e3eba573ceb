/*
 * One Robolectric test that configures Crisp with a token before any chat opens, sets user and
 * session data both before and after the session is joined, and checks through the operator's REST
 * API that all of it reached the conversation. conversation logs the operator in over
 * HttpURLConnection, builds a Basic header from the returned identifier and key, and fetches the
 * conversation JSON; request is the plain HTTP helper both steps use. The test ends by opening a
 * help desk article and checking the address its WebView loaded. await polls the way
 * ChatActivityTest's does, every 50 ms.
 */
package im.crisp.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import im.crisp.client.data.Company;
import im.crisp.client.data.SessionEvent;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CrispTest {

    @Test
    public void callsBeforeAndAfterTheJoinReachTheSessionAndAnArticleOpensAtItsAddress() throws Exception {
        // The properties are set before configure, so the SDK reads this server's URLs.
        final StandInServer server = StandInServer.start();
        System.setProperty("crisp.settings.url", server.getSettingsURL());
        System.setProperty("crisp.image.url", server.getImageURL());
        final Context context = RuntimeEnvironment.getApplication();
        // "token-1" is what the conversation later reports as token_id.
        Crisp.configure(context, StandInServer.WEBSITE_ID, "token-1");
        // Kept until a session is joined
        assertTrue(Crisp.setUserEmail("visitor@example.com"));
        Crisp.setUserNickname("Visitor");
        Crisp.setUserCompany(new Company("Acme", null, null, null, null));
        Crisp.setSessionString("plan", "gold");
        Crisp.setSessionSegment("beta");
        Crisp.pushSessionEvent(new SessionEvent("signed_up", SessionEvent.Color.GREEN));

        // Opening the activity leads to the join; the values set above are held until then.
        try (ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class).setup()) {
            final ChatActivity activity = controller.get();
            await(() -> Crisp.getSessionIdentifier(activity) != null);
            final String sessionId = Crisp.getSessionIdentifier(activity);
            // Sent at once
            Crisp.setSessionInt("age", 42);
            Crisp.setSessionSegment("vip");
            // Two segments means "beta" from before the join and "vip" from after are both there;
            // "age" shows the other later call arrived.
            await(() -> {
                final JsonObject conversation = conversation(server, sessionId);
                final JsonObject meta = conversation.getAsJsonObject("meta");
                return meta.has("segments") && meta.getAsJsonArray("segments").size() == 2 && meta.getAsJsonObject("data").has("age");
            });
            // Fetched again after the wait, so every assert below reads one snapshot.
            final JsonObject conversation = conversation(server, sessionId);
            final JsonObject meta = conversation.getAsJsonObject("meta");
            assertEquals("token-1", conversation.get("token_id").getAsString());
            assertEquals("visitor@example.com", meta.get("email").getAsString());
            assertEquals("Visitor", meta.get("nickname").getAsString());
            assertEquals("Acme", meta.getAsJsonObject("company").get("name").getAsString());
            assertEquals("gold", meta.getAsJsonObject("data").get("plan").getAsString());
            // The first event is the one pushed before the join.
            assertEquals("signed_up", conversation.getAsJsonArray("events").get(0).getAsJsonObject().get("text").getAsString());

            Crisp.openHelpdeskArticle(activity, "en", "shipping-times");
            shadowOf(Looper.getMainLooper()).idle();
            final WebView article = activity.findViewById(R.id.crisp_sdk_helpdesk_detail_web);
            // The address is built from the locale and slug, with reader/compact at its end.
            assertEquals("https://help.example.com/en/article/shipping-times/reader/compact", shadowOf(article).getLastLoadedUrl());
        }
    }

    /**
     * The conversation as the operator's API gives it, with its visitor's meta and events.
     */
    private static JsonObject conversation(StandInServer server, String sessionId) throws Exception {
        // The login posts JSON without authorization; its data holds the identifier and key used
        // next.
        final JsonObject session = JsonParser.parseString(request(server.getBaseURL() + "user/session/login", null,
                "{\"email\":\"operator@example.com\",\"password\":\"operator-password\"}")).getAsJsonObject().getAsJsonObject("data");
        // Basic header: Base64 of "identifier:key" in UTF-8.
        final String authorization = "Basic " + Base64.getEncoder().encodeToString((session.get("identifier").getAsString()
                + ":" + session.get("key").getAsString()).getBytes(StandardCharsets.UTF_8));
        // The conversation is read by website and session id; only its data object is returned.
        return JsonParser.parseString(request(server.getBaseURL() + "website/" + StandInServer.WEBSITE_ID + "/conversation/" + sessionId,
                authorization, null)).getAsJsonObject().getAsJsonObject("data");
    }

    private static String request(String url, String authorization, String body) throws Exception {
        final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (authorization != null) {
            connection.setRequestProperty("Authorization", authorization);
        }
        if (body != null) {
            // Sending a body turns HttpURLConnection's default GET into a POST; with no body the
            // request stays a GET.
            connection.setDoOutput(true);
            try (OutputStream stream = connection.getOutputStream()) {
                stream.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // getInputStream throws IOException on an error status, so a failed request fails the
        // test.
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // Every 50 ms for up to 10 s; a condition already true returns at once.
        for (long end = System.currentTimeMillis() + 10_000; !condition.call(); Thread.sleep(50)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
