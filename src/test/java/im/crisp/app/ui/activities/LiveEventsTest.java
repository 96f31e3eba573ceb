/*
 * Shows that a visitor message reaches the open inbox and the open conversation over the socket,
 * with no reload. MainActivity and a ConversationActivity for BOB_SESSION_ID are open at the same
 * time. The test waits for a known starting state, then posts the message straight to the server's
 * HTTP API. It then waits for the message count and the top of the inbox to change.
 */
package im.crisp.app.ui.activities;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import im.crisp.app.R;
import im.crisp.app.database.CrispPreferences;
import im.crisp.app.network.socket.CrispSocket;
import im.crisp.app.ui.adapter.conversation.ConversationsAdapter;
import im.crisp.app.ui.fragments.InboxFragment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LiveEventsTest {

    @Test
    public void aVisitorsMessageReachesTheOpenInboxAndConversationWithoutAReload() throws Exception {
        StandInSession.signIn();
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConversationActivity.class)
                .putExtra("website_id", StandInServer.WEBSITE_ID)
                .putExtra("session_id", StandInServer.BOB_SESSION_ID);
        // Both controllers are owned by try-with-resources, so both activities are torn down when
        // the test ends, including when an await fails.
        try (ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
             ActivityController<ConversationActivity> conversation = Robolectric.buildActivity(ConversationActivity.class, intent).setup()) {
            // Keeps the last InboxFragment among the attached fragments. If there is none, inbox
            // stays null.
            InboxFragment inbox = null;
            for (final Fragment fragment : main.get().getSupportFragmentManager().getFragments()) {
                inbox = fragment instanceof InboxFragment ? (InboxFragment) fragment : inbox;
            }
            final RecyclerView conversations = inbox.requireView().findViewById(R.id.conversations_recycler);
            final RecyclerView messages = conversation.get().getSupportFragmentManager()
                    .findFragmentById(R.id.messages_fragment).requireView().findViewById(R.id.recycler);
            // The starting state must hold before the POST: socket connected, three seeded
            // conversations and one message. Otherwise the message could arrive through the first
            // load instead of through the socket.
            StandInSession.await(() -> CrispSocket.isSocketConnected(StandInServer.WEBSITE_ID)
                    && conversations.getAdapter().getItemCount() == 3 && messages.getAdapter().getItemCount() == 1);

            // A visitor's message, which the stand-in hands to the app over its socket alone
            final HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("crisp.api.url")
                    + "website/" + StandInServer.WEBSITE_ID + "/conversation/" + StandInServer.BOB_SESSION_ID + "/message").openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Sends the app's own stored Authorization header, so the server accepts the request
            // as coming from the signed-in operator.
            connection.setRequestProperty("Authorization", CrispPreferences.getInstance().getAuthorizationHeader());
            try (OutputStream stream = connection.getOutputStream()) {
                stream.write("{\"type\":\"text\",\"from\":\"user\",\"origin\":\"chat\",\"content\":\"Still there?\"}"
                        .getBytes(StandardCharsets.UTF_8));
            }
            // Opening the input stream waits for the response. An error status throws IOException
            // here and fails the test. Closing the stream releases the connection.
            connection.getInputStream().close();

            // Item 0 is the top of the inbox. Bob's conversation must be there and show the new
            // text as its last message, while the open conversation goes from one message to two.
            final ConversationsAdapter adapter = (ConversationsAdapter) conversations.getAdapter();
            StandInSession.await(() -> messages.getAdapter().getItemCount() == 2
                    && StandInServer.BOB_SESSION_ID.equals(adapter.getItem(0).getSessionId())
                    && "Still there?".equals(adapter.getItem(0).getLastMessage()));
        }
    }
}
