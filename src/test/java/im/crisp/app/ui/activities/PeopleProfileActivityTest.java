/*
 * Covers the visitor profile screen. Alice's seeded fields must show, and an edited phone must end
 * up stored in CrispStore. The Pages button must lead to a PagesActivity listing her one visited
 * page. Every test signs in afresh through open before building its activity.
 */
package im.crisp.app.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import im.crisp.app.R;
import im.crisp.app.network.serial.data.conversation.CrispAPIConversationData;
import im.crisp.app.network.serial.reason.CrispAPIConversationReason;
import im.crisp.app.store.CrispStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PeopleProfileActivityTest {

    /**
     * Signs in, then builds the profile for the given session of WEBSITE_ID. The caller owns the
     * returned controller and closes it with try-with-resources.
     */
    private static ActivityController<PeopleProfileActivity> open(String sessionId) throws Exception {
        StandInSession.signIn();
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), PeopleProfileActivity.class)
                .putExtra("website_id", StandInServer.WEBSITE_ID)
                .putExtra("session_id", sessionId);
        return Robolectric.buildActivity(PeopleProfileActivity.class, intent).setup();
    }

    @Test
    public void theProfileShowsTheVisitorAndSendsAnEditedPhone() throws Exception {
        try (ActivityController<PeopleProfileActivity> controller = open(StandInServer.ALICE_SESSION_ID)) {
            final PeopleProfileActivity activity = controller.get();
            final TextView name = activity.findViewById(R.id.name_textinput);
            // The name is waited for first. The other fields are read right after it, as if they
            // are filled in the same pass.
            StandInSession.await(() -> "Alice".contentEquals(name.getText()));
            assertEquals("alice@example.com", ((TextView) activity.findViewById(R.id.email_textinput)).getText().toString());
            // Where her device is, also pinned on the map
            assertEquals("Paris, France", ((TextView) activity.findViewById(R.id.geolocation_edit)).getText().toString());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.map).getVisibility());

            // The phone is sent once its field loses focus (done on the keyboard)
            final EditText phone = activity.findViewById(R.id.phone);
            // Focus is taken before typing so that the done action has a focus to clear. Clearing
            // that focus is what sends the phone.
            phone.requestFocus();
            phone.setText("+33612345678");
            phone.onEditorAction(EditorInfo.IME_ACTION_DONE);

            // The store saves it once the server took it: asked again until then
            final String[] stored = {null};
            final boolean[] pending = {false};
            StandInSession.await(() -> {
                // A new getConversation request is made only when none is pending. Either callback
                // clears the flag, so each wait round starts at most one request, and an error
                // simply leads to another try.
                if (!pending[0]) {
                    pending[0] = true;
                    CrispStore.getInstance().getConversation(StandInServer.WEBSITE_ID, StandInServer.ALICE_SESSION_ID, false, new CrispStore.ConversationListener() {
                        @Override
                        public void onConversationResolved(CrispAPIConversationData conversation) {
                            stored[0] = conversation.getVisitorPhone();
                            pending[0] = false;
                        }

                        @Override
                        public void onConversationError(CrispAPIConversationReason reason) {
                            pending[0] = false;
                        }
                    });
                }
                // stored stays null until the first answer arrives, so the wait goes on until the
                // stored phone equals the typed one.
                return "+33612345678".equals(stored[0]);
            });
        }
    }

    @Test
    public void thePagesButtonOpensTheVisitedPages() throws Exception {
        final Intent pagesIntent;
        // The profile is closed before PagesActivity is built; only the started intent is carried
        // over to the second block.
        try (ActivityController<PeopleProfileActivity> controller = open(StandInServer.ALICE_SESSION_ID)) {
            final PeopleProfileActivity activity = controller.get();
            activity.findViewById(R.id.pages_button).performClick();
            pagesIntent = shadowOf(activity).getNextStartedActivity();
        }
        try (ActivityController<PagesActivity> controller = Robolectric.buildActivity(PagesActivity.class, pagesIntent).setup()) {
            final RecyclerView recycler = controller.get().findViewById(R.id.recycler);
            StandInSession.await(() -> recycler.getAdapter().getItemCount() == 1);
            // Children exist only after a layout pass. measure(0, 0) gives unspecified specs, and
            // the 1000 by 1000 layout makes getChildAt(0) non-null.
            recycler.measure(0, 0);
            recycler.layout(0, 0, 1000, 1000);
            assertEquals("Orders", ((TextView) recycler.getChildAt(0).findViewById(R.id.title)).getText().toString());
        }
    }
}
