/*
 * Checks how ShortcutsActivity lays out its seeded shortcuts. Tag headers (plain strings) and
 * CrispAPIShortcutData rows share one list in ShortcutsAdapter. The headers are in alphabetical
 * order, and each is followed by its shortcuts.
 */
package im.crisp.app.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import im.crisp.app.R;
import im.crisp.app.network.serial.data.shortcut.CrispAPIShortcutData;
import im.crisp.app.ui.adapter.commands.shortcuts.ShortcutsAdapter;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ShortcutsActivityTest {

    @Test
    public void listsTheShortcutsUnderTheirTags() throws Exception {
        StandInSession.signIn();
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShortcutsActivity.class)
                .putExtra(ShortcutsActivity.WEBSITE_ID, StandInServer.WEBSITE_ID);
        try (ActivityController<ShortcutsActivity> controller = Robolectric.buildActivity(ShortcutsActivity.class, intent).setup()) {
            final RecyclerView recycler = controller.get().findViewById(R.id.recycler);
            final ShortcutsAdapter adapter = (ShortcutsAdapter) recycler.getAdapter();
            // The "shipping" header appearing shows that the listed shortcuts have been submitted
            // to the adapter.
            StandInSession.await(() -> adapter.getCurrentList().contains("shipping"));

            // Each seeded shortcut follows its tag's header, the tags in alphabetical order
            final List<Object> rows = adapter.getCurrentList();
            // indexOf finds a header row, and the row after it is that tag's first shortcut. For
            // example, for [greetings, !hello, shipping, !ship], greetings is 0 and shipping is 2.
            final int greetings = rows.indexOf("greetings");
            final int shipping = rows.indexOf("shipping");
            assertTrue(greetings < shipping);
            assertEquals("!hello", ((CrispAPIShortcutData) rows.get(greetings + 1)).getBang());
            assertEquals("!ship", ((CrispAPIShortcutData) rows.get(shipping + 1)).getBang());
        }
    }
}
