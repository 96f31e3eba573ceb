/*
 * Robolectric tests that open ChatActivity against a StandInServer on loopback and check the chat
 * as both the visitor and the operator see it. openChat starts the server once, points the SDK at
 * its settings and image URLs through system properties, configures Crisp with the server's
 * website id and builds the activity through its lifecycle. The tests then drive the main looper
 * with await, which polls a condition while the SDK's network threads work, and find message rows
 * through row, which lays the list out at a fixed size. signIn builds the operator app's Retrofit
 * services against the same server so a test can read and send messages as the operator.
 */
package im.crisp.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import im.crisp.app.network.rest.CrispAPIService;
import im.crisp.app.network.rest.CrispAuthenticatedAPIService;
import im.crisp.app.network.rest.CrispHttpClient;
import im.crisp.app.network.serial.body.CrispAPILoginBody;
import im.crisp.app.network.serial.body.CrispAPIMessageSendBody;
import im.crisp.app.network.serial.data.message.CrispAPIMessageData;
import im.crisp.app.network.serial.data.message.CrispAPIMessageUser;
import im.crisp.app.network.serial.data.message.content.CrispAPIMessageTextContent;
import im.crisp.app.network.serial.parse.GsonUtils;
import im.crisp.client.internal.cache.DataCache;
import im.crisp.client.internal.utils.Theme;

import java.io.IOException;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    /**
     * Shared by both tests: null until the first openChat and then kept, so both talk to one
     * server and one set of system properties.
     */
    private static StandInServer server;

    /**
     * Opens the chat of the stand-in's website. Its settings and socket come from the stand-in, which starts
     * once: CrispSettings reads its URL once, when it loads.
     */
    private static ActivityController<ChatActivity> openChat() throws IOException {
        // Later calls reuse the running server, so the properties set below keep naming a live
        // address.
        if (server == null) {
            server = StandInServer.start();
            System.setProperty("crisp.settings.url", server.getSettingsURL());
            System.setProperty("crisp.image.url", server.getImageURL());
        }
        // configure runs on every call, so each test starts from the website id the server serves.
        Crisp.configure(RuntimeEnvironment.getApplication(), StandInServer.WEBSITE_ID);
        // setup() takes the activity through create, start and resume, so its views exist on
        // return.
        return Robolectric.buildActivity(ChatActivity.class).setup();
    }

    @Test
    public void configuredChatOpensInItsThemeWithHeaderStatusMessagesComposeAndHelpdesk() throws Exception {
        try (ActivityController<ChatActivity> controller = openChat()) {
            ChatActivity activity = controller.get();
            // Idling runs the work the startup posted to the main thread before any view is
            // checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(activity.isFinishing());

            // the colour theme is found by name (default key "blue")
            TypedValue primary = new TypedValue();
            // With resolveRefs true the final colour lands in primary.data, which is compared as
            // an int with the blue regular colour.
            activity.getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
            assertEquals(activity.getColor(R.color.crisp_sdk_theme_blue_regular), primary.data);

            assertNotNull(activity.findViewById(R.id.crisp_sdk_header_toggle_button));
            RecyclerView messages = activity.findViewById(R.id.crisp_sdk_fragment_messages);
            assertTrue(messages.getLayoutManager() instanceof LinearLayoutManager);
            assertNotNull(activity.findViewById(R.id.crisp_sdk_compose_input_edittext));
            assertNotNull(activity.findViewById(R.id.crisp_sdk_helpdesk_search_edittext));

            // Back from the help desk tab, the header tells the website's response time (none replied late)
            await(() -> Crisp.getSessionIdentifier(activity) != null);
            activity.findViewById(R.id.crisp_sdk_header_helpdesk_button).performClick();
            activity.findViewById(R.id.crisp_sdk_header_chat_button).performClick();
            // The status text is read only after idling, once the update the chat tab posts has
            // run.
            shadowOf(Looper.getMainLooper()).idle();
            TextView status = activity.findViewById(R.id.crisp_sdk_header_opened_status);
            // The expected text comes from the same Theme helper with 0 as its second argument, so
            // the test checks which text is chosen, not its wording.
            assertEquals(Theme.Text.getHeaderOpenedStatusMetrics(activity, 0), status.getText().toString());

            View sheet = activity.findViewById(R.id.crisp_sdk_bottomsheet);
            // initBottomSheetBehavior is called directly; after idling, the sheet must be
            // expanded.
            activity.initBottomSheetBehavior();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(sheet).getState());
        }
    }

    @Test
    public void theVisitorsMessageReachesTheOperatorsConversationAndTheOperatorsReplyReachesTheChat() throws Exception {
        try (ActivityController<ChatActivity> controller = openChat()) {
            ChatActivity activity = controller.get();
            // settings loaded, then a session created and joined on the socket the prelude names
            await(() -> Crisp.getSessionIdentifier(activity) != null);
            // The website name in DataCache shows that the settings came from the server.
            assertEquals("Example Shop", DataCache.getInstance().getSettings().getWebsite());
            String sessionId = Crisp.getSessionIdentifier(activity);
            // The welcome text shows as a text row before anything is sent.
            await(() -> shows(activity, Theme.Text.getThemeWelcome(activity)));

            EditText input = activity.findViewById(R.id.crisp_sdk_compose_input_edittext);
            input.setText("Has my order shipped?");
            activity.findViewById(R.id.crisp_sdk_send).performClick();
            // Both parts are needed: the row appears at once, while an empty pending list shows
            // the server took the message, so the operator's read below can find it.
            await(() -> shows(activity, "Has my order shipped?") && DataCache.getInstance().getPendingMessages().isEmpty());
            // The visitor's own message names no operator
            assertEquals(View.GONE, row(activity, "Has my order shipped?").findViewById(R.id.crisp_sdk_message_operator_nickname).getVisibility());

            // From here the test acts as the operator, through the app's own REST services.
            CrispAuthenticatedAPIService operator = signIn();
            // The operator lists the session's messages and looks for the visitor's text among
            // them.
            assertTrue(operator.messages(StandInServer.WEBSITE_ID, sessionId, null).execute().body().getData().stream()
                    .anyMatch(message -> "Has my order shipped?".equals(((CrispAPIMessageTextContent) message.getContent()).getText())));

            CrispAPIMessageData reply = CrispAPIMessageData.operatorMessage(StandInServer.WEBSITE_ID, sessionId, new CrispAPIMessageTextContent("Yes, yesterday."), new CrispAPIMessageUser());
            // Besides the 202, the reply must then reach the chat over the visitor's socket to be
            // shown.
            assertEquals(202, operator.sendMessage(StandInServer.WEBSITE_ID, sessionId, CrispAPIMessageSendBody.fromMessage(reply)).execute().code());
            await(() -> shows(activity, "Yes, yesterday."));
        }
    }

    /**
     * Whether a text row of the chat's message list shows the text.
     */
    public static boolean shows(ChatActivity activity, String text) {
        // row lays the list out again on each call, so a poll sees rows added since the last one.
        return row(activity, text) != null;
    }

    /**
     * The text row of the chat's message list that shows the text, or null.
     */
    private static View row(ChatActivity activity, String text) {
        RecyclerView messages = activity.findViewById(R.id.crisp_sdk_fragment_messages);
        // Without a measure and layout pass the RecyclerView has no child views; at exactly 1080
        // by 1920 only rows that fit that height exist to be searched.
        messages.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        messages.layout(0, 0, 1080, 1920);
        for (int i = 0; i < messages.getChildCount(); i++) {
            // Rows without a text view give null and are skipped.
            TextView row = messages.getChildAt(i).findViewById(R.id.crisp_sdk_message_text_text);
            // The whole shown text must match, not a part of it.
            if (row != null && text.equals(row.getText().toString())) {
                return messages.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * The operator app's REST services, signed in as the seeded operator.
     */
    private static CrispAuthenticatedAPIService signIn() throws IOException {
        // One builder serves both the plain login client and, below, the authenticated one, with
        // the app's Gson for parsing.
        Retrofit.Builder builder = new Retrofit.Builder().baseUrl(server.getBaseURL()).addConverterFactory(GsonConverterFactory.create(GsonUtils.get()));
        String authorization = builder.build().create(CrispAPIService.class)
                .login(new CrispAPILoginBody("operator@example.com", "operator-password")).execute().body().getData().generateAuthorizationHeader();
        // Reusing the builder keeps the base URL and converter; only the HTTP client changes.
        return builder.client(CrispHttpClient.buildAuthenticatedClient(RuntimeEnvironment.getApplication(), authorization)).build()
                .create(CrispAuthenticatedAPIService.class);
    }

    /**
     * Runs the main looper while the SDK's network threads bring the condition about.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms for up to 10 s; the condition is checked first, so one already true
        // returns without idling.
        for (long end = System.currentTimeMillis() + 10_000; !condition.call(); Thread.sleep(20)) {
            // Fails the test once the deadline has passed.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs the callbacks the network threads posted to the main thread, which the
            // conditions depend on.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
