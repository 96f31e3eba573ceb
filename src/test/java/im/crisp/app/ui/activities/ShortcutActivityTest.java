/*
 * Fills in a new shortcut in ShortcutActivity, then reads it back from CrispStore. A bang without
 * a leading "!" must set an error and keep the screen open. A new tag is made through the dialog
 * opened by the last dropdown item. Saving with a valid bang must finish the activity. After that,
 * listing with "bye" must return the message under the "farewells" tag.
 */
package im.crisp.app.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;

import im.crisp.app.R;
import im.crisp.app.network.serial.data.shortcut.CrispAPIShortcutData;
import im.crisp.app.network.serial.reason.CrispAPIShortcutsReason;
import im.crisp.app.store.CrispStore;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ShortcutActivityTest {

    @Test
    public void savesANewShortcutUnderANewTag() throws Exception {
        StandInSession.signIn();
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShortcutActivity.class)
                .putExtra(ShortcutActivity.WEBSITE_ID, StandInServer.WEBSITE_ID);
        try (ActivityController<ShortcutActivity> controller = Robolectric.buildActivity(ShortcutActivity.class, intent).setup()) {
            final ShortcutActivity activity = controller.get();
            final TextView bang = activity.findViewById(R.id.bang_textedit);
            ((TextView) activity.findViewById(R.id.message_textinput)).setText("See you soon!");

            // A bang without its "!" is refused
            bang.setText("bye");
            activity.findViewById(R.id.button).performClick();
            // A refused bang puts an error on its layout and leaves the activity open, so nothing
            // has been saved yet.
            assertNotNull(((TextInputLayout) activity.findViewById(R.id.bang_textlayout)).getError());
            assertFalse(activity.isFinishing());

            // The last item of the tag dropdown opens the new tag dialog
            final AutoCompleteTextView tag = activity.findViewById(R.id.tag_textinput);
            // The last adapter item is the new tag entry. The listener is called directly, with
            // position and id both set to that index.
            final int last = tag.getAdapter().getCount() - 1;
            tag.getOnItemClickListener().onItemClick(null, tag, last, last);
            final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ((TextView) dialog.findViewById(R.id.edit)).setText("farewells");
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The tag field takes the new name only after the dialog's positive action has gone
            // through, so it is waited for.
            StandInSession.await(() -> "farewells".contentEquals(tag.getText()));

            bang.setText("!bye");
            activity.findViewById(R.id.button).performClick();
            // The activity finishes only after a valid save, so this wait also covers the save
            // request.
            StandInSession.await(activity::isFinishing);
        }

        // One-slot holder filled by the callback. The generic array creation is unchecked.
        final Map<String, List<CrispAPIShortcutData>>[] listed = new Map[1];
        CrispStore.getInstance().getShortcuts(StandInServer.WEBSITE_ID, "bye", new CrispStore.ShortcutsListener() {
            @Override
            public void onShortcutsListed(Map<String, List<CrispAPIShortcutData>> shortcuts) {
                listed[0] = shortcuts;
            }

            @Override
            public void onShortcutsError(CrispAPIShortcutsReason reason) {
            }
        });
        StandInSession.await(() -> listed[0] != null && listed[0].containsKey("farewells"));
        // The first shortcut under the new tag must carry the message typed before the save.
        assertEquals("See you soon!", listed[0].get("farewells").get(0).getText());
    }
}
