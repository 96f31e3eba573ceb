/*
 * Screen tests of ConversationActivity on Carol's seeded conversation, each opened through open
 * after signing in. They cover loading messages, sending text, a note that mentions an operator, a
 * camera photo, the GIF picker and the resolve toggle. stored confirms a send by listing the
 * conversation's messages from the server through CrispStore until one has the text. The photo and
 * GIF tests also start MainActivity and wait in connected for the socket and an enabled composer
 * before touching anything. Tests may run in any order against the same server, so counts are
 * compared with "at least" or to a baseline taken first.
 */
package im.crisp.app.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonPrimitive;

import im.crisp.app.R;
import im.crisp.app.network.serial.data.conversation.CrispAPIConversationData;
import im.crisp.app.network.serial.data.message.CrispAPIMessageData;
import im.crisp.app.network.serial.reason.CrispAPIConversationReason;
import im.crisp.app.network.serial.reason.CrispAPIMessagesReason;
import im.crisp.app.network.socket.CrispSocket;
import im.crisp.app.store.CrispStore;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

/**
 * All on the seeded conversation that has nothing unread, so that opening it leaves the inbox's
 * unread count as the other screen tests find it.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationActivityTest {

    /**
     * The activity reads the website_id and session_id extras to know which conversation to open.
     * setup takes it through create, start and resume.
     */
    private static ActivityController<ConversationActivity> open(String sessionId) throws Exception {
        StandInSession.signIn();
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConversationActivity.class)
                .putExtra("website_id", StandInServer.WEBSITE_ID)
                .putExtra("session_id", sessionId);
        return Robolectric.buildActivity(ConversationActivity.class, intent).setup();
    }

    private static RecyclerView messages(ConversationActivity activity) {
        // The messages list lives in messages_fragment. requireView throws if that fragment has no
        // view yet.
        return activity.getSupportFragmentManager().findFragmentById(R.id.messages_fragment).requireView().findViewById(R.id.recycler);
    }

    @Test
    public void openingAConversationShowsItsVisitorAndMessages() throws Exception {
        try (ActivityController<ConversationActivity> controller = open(StandInServer.CAROL_SESSION_ID)) {
            final ConversationActivity activity = controller.get();
            final RecyclerView recycler = messages(activity);
            // The seeded message (more when another test has sent one)
            StandInSession.await(() -> recycler.getAdapter().getItemCount() >= 1);
            assertEquals("Carol", ((TextView) activity.findViewById(R.id.visitor_name)).getText().toString());
        }
    }

    @Test
    public void sendingAMessageReachesTheServer() throws Exception {
        try (ActivityController<ConversationActivity> controller = open(StandInServer.CAROL_SESSION_ID)) {
            final ConversationActivity activity = controller.get();
            final RecyclerView recycler = messages(activity);
            StandInSession.await(() -> recycler.getAdapter().getItemCount() >= 1);
            // The count is taken only after the first load, so that count + 1 below stands for the
            // sent message alone.
            final int count = recycler.getAdapter().getItemCount();

            final TextView input = activity.findViewById(R.id.input_text_edit);
            // The cursor showing is taken as the sign the composer is ready for input.
            StandInSession.await(input::isCursorVisible);
            input.setText("Sent from the test");
            activity.findViewById(R.id.send_button).performClick();
            // The list shows the message once, and stored then checks that the server has it as
            // well.
            StandInSession.await(() -> recycler.getAdapter().getItemCount() == count + 1);

            // The server's list of messages holds it
            stored("Sent from the test");
        }
    }

    @Test
    public void aNoteMentionsTheOperatorPickedFromTheList() throws Exception {
        try (ActivityController<ConversationActivity> controller = open(StandInServer.CAROL_SESSION_ID)) {
            final ConversationActivity activity = controller.get();
            final EditText input = activity.findViewById(R.id.input_text_edit);
            StandInSession.await(input::isCursorVisible);

            // Typing a mention lists the website's operators; Sam's row is picked
            input.setText("/note Ask @Sa");
            // The caret is put at the end so the text before it, "@Sa", is read as the mention
            // being typed.
            input.setSelection(input.length());
            // This advances the main looper's clock by 200 ms so work posted with a delay up to
            // then runs and the operator list can appear.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            final RecyclerView operators = activity.findViewById(R.id.bottomsheet_commands_recycler);
            StandInSession.await(() -> operators.getAdapter() != null && operators.getAdapter().getItemCount() > 0);
            // A RecyclerView creates child views only on layout, and without this call the loop
            // below would find no rows.
            operators.layout(0, 0, 1000, 1000);
            for (int i = 0; i < operators.getChildCount(); i++) {
                if (((TextView) operators.getChildAt(i).findViewById(R.id.operator_nickname)).getText().toString().startsWith("Sam")) {
                    operators.getChildAt(i).performClick();
                }
            }
            // Picking the row must have replaced "@Sa" with "@Sam " for the appended text to give
            // the "Ask @Sam to check" that stored looks for.
            input.append("to check");
            activity.findViewById(R.id.send_button).performClick();

            final CrispAPIMessageData note = stored("Ask @Sam to check");
            // The saved note carries the picked operator's id as its only mention.
            assertEquals(Collections.singletonList(StandInServer.SECOND_OPERATOR_ID), note.getMentions());
        }
    }

    /**
     * The message of Carol's conversation that the server lists with the text, once it does.
     */
    private static CrispAPIMessageData stored(String text) throws InterruptedException {
        // A one-element array lets the anonymous listeners, which can only capture final
        // variables, hand the match back.
        final CrispAPIMessageData[] found = {null};
        CrispStore.getInstance().getConversation(StandInServer.WEBSITE_ID, StandInServer.CAROL_SESSION_ID, false, new CrispStore.ConversationListener() {
            @Override
            public void onConversationResolved(CrispAPIConversationData conversation) {
                CrispStore.getInstance().getMessages(conversation, new CrispStore.MessagesListener() {
                    @Override
                    public void onMessagesListed(List<CrispAPIMessageData> list, boolean fromServer, boolean isLastPage) {
                        for (CrispAPIMessageData message : list) {
                            // Only lists from the server count, so a message the store holds
                            // locally but the server lacks is never matched. A text message's
                            // content serializes to a bare JSON string, which is why it is
                            // compared with a JsonPrimitive.
                            if (fromServer && new JsonPrimitive(text).equals(message.getContent().toJson())) {
                                found[0] = message;
                            }
                        }
                    }

                    @Override
                    public void onPreviousMessagesListed(List<CrispAPIMessageData> list, boolean fromServer, boolean isLastPage) {
                    }

                    @Override
                    public void onMessagesError(CrispAPIMessagesReason reason) {
                    }
                });
            }

            @Override
            public void onConversationError(CrispAPIConversationReason reason) {
            }
        });
        // The error callbacks do nothing, so on failure found stays null and this wait is what
        // ends the test.
        StandInSession.await(() -> found[0] != null);
        return found[0];
    }

    /**
     * The conversation, once the main screen beside it has connected the socket that uploads and GIFs go through,
     * and its composer is enabled.
     */
    private static ConversationActivity connected(ActivityController<ConversationActivity> controller) throws InterruptedException {
        // Both conditions must hold: the socket for this website is connected, and the attachment
        // button is enabled.
        StandInSession.await(() -> CrispSocket.isSocketConnected(StandInServer.WEBSITE_ID)
                && controller.get().findViewById(R.id.attachment_button).isEnabled());
        return controller.get();
    }

    /**
     * Whether one of the list's rows shows a loaded image in the view: a drawable without the placeholder's background.
     */
    private static boolean showsImage(RecyclerView recycler, int imageViewId) {
        for (int i = 0; i < recycler.getChildCount(); i++) {
            final ImageView image = recycler.getChildAt(i).findViewById(imageViewId);
            // A row counts only when its image view exists, has a drawable and no background. The
            // placeholder's background is taken to be cleared once the image has loaded.
            if (image != null && image.getBackground() == null && image.getDrawable() != null) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aPhotoTakenWithTheCameraShowsInItsRow() throws Exception {
        // The camera and provider must be in place before the activity is created and before the
        // capture is started.
        Camera.install(RuntimeEnvironment.getApplication());
        try (ActivityController<ConversationActivity> controller = open(StandInServer.CAROL_SESSION_ID);
             ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup()) {
            final ConversationActivity activity = connected(controller);
            activity.findViewById(R.id.attachment_button).performClick();
            activity.findViewById(R.id.bottomsheet_attachment_take_photo_button).performClick();
            UserProfileActivityTest.clickPositive();
            // The capture intent is answered here, after the take-photo tap started it.
            Camera.takePhoto(activity);
            final RecyclerView recycler = messages(activity);
            // Success means the uploaded photo shows as a loaded image in a row of the messages
            // list.
            StandInSession.await(() -> showsImage(recycler, R.id.image));
        }
    }

    @Test
    public void theGifPickerShowsItsGifs() throws Exception {
        try (ActivityController<ConversationActivity> controller = open(StandInServer.CAROL_SESSION_ID);
             ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup()) {
            final ConversationActivity activity = connected(controller);
            // The text input's end icon opens the picker, and idling the looper lets it appear
            // before a tab is chosen.
            activity.findViewById(R.id.input_text_layout).findViewById(com.google.android.material.R.id.text_input_end_icon).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
            // The pager scrolls to the tab's page
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // The GIF list view only exists once the pager's second page has been built, so the
            // test waits for it before looking it up.
            StandInSession.await(() -> activity.findViewById(R.id.recycler_gifs) != null);
            final RecyclerView gifs = activity.findViewById(R.id.recycler_gifs);
            StandInSession.await(() -> showsImage(gifs, R.id.gif_image));
        }
    }

    @Test
    public void theStateButtonUnresolvesThenResolves() throws Exception {
        try (ActivityController<ConversationActivity> controller = open(StandInServer.CAROL_SESSION_ID)) {
            final ConversationActivity activity = controller.get();
            final MaterialButton stateButton = activity.findViewById(R.id.state_button);
            final String unresolved = activity.getString(R.string.conversation_state_button_unresolved);
            final String resolved = activity.getString(R.string.conversation_state_button_resolved);
            // The text and the enabled state are both checked, so each click happens only after
            // the previous change has finished and the button accepts input again.
            StandInSession.await(() -> resolved.contentEquals(stateButton.getText()) && stateButton.isEnabled());

            // One click must move the conversation to unresolved, and the next must bring it back.
            // This leaves it resolved as the other tests expect.
            stateButton.performClick();
            StandInSession.await(() -> unresolved.contentEquals(stateButton.getText()) && stateButton.isEnabled());
            stateButton.performClick();
            StandInSession.await(() -> resolved.contentEquals(stateButton.getText()) && stateButton.isEnabled());
        }
    }
}
