/*
 * Walks the settings tab of MainActivity through three of its rows. The shortcuts row must start
 * ShortcutsActivity for the seeded website. The support row must open the SDK's ChatActivity,
 * where a sent message is both shown and no longer pending. The logout row, once confirmed, must
 * send the user to sign in with LOGGED_OUT_EXTRA set. The rows are clicked by adapter position, so
 * those positions are tied to the order of the settings list.
 */
package im.crisp.app.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import im.crisp.app.R;
import im.crisp.app.ui.fragments.SettingsFragment;
import im.crisp.client.ChatActivity;
import im.crisp.client.ChatActivityTest;
import im.crisp.client.Crisp;
import im.crisp.client.internal.cache.DataCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    @Test
    public void rowsOpenTheirScreensAndLogoutSignsOut() throws Exception {
        StandInSession.signIn();
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            final MainActivity activity = controller.get();
            activity.findViewById(R.id.settings).performClick();
            final SettingsFragment settings = (SettingsFragment) activity.getSupportFragmentManager()
                    .findFragmentByTag("im.crisp.app.ui.activities.MainActivity.SETTINGS");
            final TextView name = settings.requireView().findViewById(R.id.name);
            // The operator's name marks that the fragment has loaded its data before the rows are
            // used.
            StandInSession.await(() -> "Olivia Operator".contentEquals(name.getText()));
            final RecyclerView rows = settings.requireView().findViewById(R.id.recycler);
            // Laid out tall enough that rows up to position 8 have view holders.
            // findViewHolderForAdapterPosition returns null for rows that are not laid out.
            rows.layout(0, 0, 1000, 3000);

            // The seeded website has the shortcuts plugin: the row opens its shortcuts
            rows.findViewHolderForAdapterPosition(4).itemView.performClick();
            final Intent shortcuts = shadowOf(activity).getNextStartedActivity();
            assertEquals(ShortcutsActivity.class.getName(), shortcuts.getComponent().getClassName());
            assertEquals(StandInServer.WEBSITE_ID, shortcuts.getStringExtra(ShortcutsActivity.WEBSITE_ID));

            // The support row opens the chat of the app's support website: its settings load, the session
            // joins, and a message sent there shows as a row once the server has stored it
            rows.findViewHolderForAdapterPosition(7).itemView.performClick();
            // The support start is waited for rather than read at once: the chat is started only
            // after a wait for that start.
            StandInSession.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
            final Intent support = shadowOf(activity).getNextStartedActivity();
            assertEquals(ChatActivity.class.getName(), support.getComponent().getClassName());
            // The nested controller closes the chat before the logout row is used.
            try (ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, support).setup()) {
                // A non-null session identifier shows that the chat session has joined, and only
                // then are the cached settings checked.
                StandInSession.await(() -> Crisp.getSessionIdentifier(chat.get()) != null);
                assertEquals("App Support", DataCache.getInstance().getSettings().getWebsite());
                final EditText input = chat.get().findViewById(im.crisp.client.R.id.crisp_sdk_compose_input_edittext);
                input.setText("How do I add a teammate?");
                chat.get().findViewById(im.crisp.client.R.id.crisp_sdk_send).performClick();
                StandInSession.await(() -> ChatActivityTest.shows(chat.get(), "How do I add a teammate?")
                        && DataCache.getInstance().getPendingMessages().isEmpty());
            }

            // Position 8 is the logout row. It first shows an AlertDialog, and its positive button
            // confirms the logout.
            rows.findViewHolderForAdapterPosition(8).itemView.performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The SigninActivity start comes after the logout completes, so it is waited for
            // rather than read at once.
            StandInSession.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
            final Intent signin = shadowOf(activity).getNextStartedActivity();
            assertEquals(SigninActivity.class.getName(), signin.getComponent().getClassName());
            assertTrue(signin.getBooleanExtra(SigninActivity.LOGGED_OUT_EXTRA, false));
        }
    }
}
