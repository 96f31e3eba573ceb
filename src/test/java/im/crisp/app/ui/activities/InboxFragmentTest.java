/*
 * Robolectric tests that drive MainActivity's inbox screen through its views. Each test calls
 * StandInSession.signIn before building the activity and awaits conditions on the conversation
 * list before acting. The first test checks the create dialog's validation, then searches, swipes
 * a row to delete it and clears the search to see what remains. The second opens the "more" sheet,
 * taps its first row, recreates the activity and taps the restored sheet again.
 */
package im.crisp.app.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import im.crisp.app.R;
import im.crisp.app.ui.adapter.conversation.ConversationsAdapter;
import im.crisp.app.ui.fragments.dialog.InboxMoreDialogFragment;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class InboxFragmentTest {

    @Test
    public void searchesAndSwipesAConversationAway() throws Exception {
        // Signing in comes before the activity is built, because setup() runs creation through
        // resume straight away.
        StandInSession.signIn();
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            final MainActivity activity = controller.get();
            final RecyclerView list = activity.findViewById(R.id.conversations_recycler);
            final ConversationsAdapter adapter = (ConversationsAdapter) list.getAdapter();
            // The later counts follow from these three rows: one matches the search, removing it
            // leaves zero, and clearing the search leaves 3 - 1 = 2.
            StandInSession.await(() -> adapter.getItemCount() == 3);

            // The new conversation dialog confirms only once a name and a valid email are typed
            activity.findViewById(R.id.create_button).performClick();
            // getLatestDialog returns the most recently shown dialog, so this cast depends on the
            // click having just shown the create dialog.
            final AlertDialog create = (AlertDialog) ShadowDialog.getLatestDialog();
            final View confirm = create.findViewById(R.id.button_confirm);
            assertFalse(confirm.isEnabled());
            ((EditText) create.findViewById(R.id.nickname_edit)).setText("Carol");
            ((EditText) create.findViewById(R.id.email_edit)).setText("carol@");
            // "carol@" has no domain, so the email check still fails although a name is set.
            assertFalse(confirm.isEnabled());
            ((EditText) create.findViewById(R.id.email_edit)).setText("carol@example.com");
            assertTrue(confirm.isEnabled());
            // Cancelling closes this dialog, so the next latest-dialog lookup finds the delete
            // confirmation.
            create.findViewById(R.id.button_cancel).performClick();

            // Searching for a word of Bob's message leaves his conversation alone
            final EditText search = activity.findViewById(R.id.searchinput_edit);
            search.setText("ship");
            // setText alone does not search; the search editor action starts it.
            search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            StandInSession.await(() -> adapter.getItemCount() == 1);
            assertEquals(StandInServer.BOB_SESSION_ID, adapter.getItem(0).getSessionId());

            // Swiping it towards the start, as the touch helper reports it, then confirming deletes it
            final ItemTouchHelper helper = (ItemTouchHelper) list.getItemDecorationAt(list.getItemDecorationCount() - 1);
            // mCallback is private, so it is read by reflection to call onSwiped without
            // simulating a drag.
            final Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
            callback.setAccessible(true);
            // Measuring and laying out at 1080x1920 creates the row views; without this,
            // findViewHolderForAdapterPosition(0) would return null.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            ((ItemTouchHelper.Callback) callback.get(helper)).onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.START);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Under the "ship" filter, the deleted row leaves the list empty.
            StandInSession.await(() -> adapter.getItemCount() == 0);

            // The server no longer lists it
            search.setText("");
            search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            // An empty query lists everything again, so two rows are left.
            StandInSession.await(() -> adapter.getItemCount() == 2);
            assertNotEquals(StandInServer.BOB_SESSION_ID, adapter.getItem(0).getSessionId());
            assertNotEquals(StandInServer.BOB_SESSION_ID, adapter.getItem(1).getSessionId());
        }
    }

    @Test
    public void marksAllReadFromTheMoreSheetAcrossARotation() throws Exception {
        StandInSession.signIn();
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            final RecyclerView list = controller.get().findViewById(R.id.conversations_recycler);
            // Any row is enough here; the test only needs the list loaded before opening the
            // sheet.
            StandInSession.await(() -> list.getAdapter().getItemCount() > 0);

            // Tapping the inbox tab again opens the "more" sheet; its first row marks all read, and the
            // screen rotates before the server answers
            controller.get().findViewById(R.id.inbox).performClick();
            // Idling the main looper commits the sheet's fragment transaction, so its view exists
            // for the lookup below.
            shadowOf(Looper.getMainLooper()).idle();
            ((RecyclerView) controller.get().getSupportFragmentManager().findFragmentByTag(MainActivity.DIALOG).getView())
                    .findViewHolderForAdapterPosition(0).itemView.performClick();
            // Recreating destroys the activity and builds a new one, while the fragment manager
            // restores the sheet under the same tag.
            controller.recreate();

            // The sheet comes back for the same website, and its action reaches the server this time
            final FragmentManager fm = controller.get().getSupportFragmentManager();
            // The fragment manager is fetched again because the recreated activity owns a new one.
            final InboxMoreDialogFragment sheet = (InboxMoreDialogFragment) fm.findFragmentByTag(MainActivity.DIALOG);
            StandInSession.await(() -> sheet.getView() != null);
            ((RecyclerView) sheet.getView()).findViewHolderForAdapterPosition(0).itemView.performClick();
            // The sheet is removed from the fragment manager once its action completes.
            StandInSession.await(() -> fm.findFragmentByTag(MainActivity.DIALOG) == null);
        }
    }
}
