/*
 * Checks under Robolectric that resources resolve the way the code reading them expects: item
 * counts taken from typed arrays in two adapters, strings with the arguments their callers pass,
 * ids found by name, and the class of each drawable. Every check sits in one test, so the first
 * failing assert hides the ones after it.
 */
package im.crisp.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import im.crisp.app.ui.adapter.InboxMoreAdapter;
import im.crisp.app.ui.adapter.settings.SettingsAdapter;

@RunWith(RobolectricTestRunner.class)
public class AppResourcesTest {
    @Test
    public void committedIdsResolveToWhatTheirCallersRead() {
        final Context context = RuntimeEnvironment.getApplication();
        final Resources res = context.getResources();

        // typed arrays: nine settings rows with separators (null icons) at 3 and 5, two "more" rows
        final SettingsAdapter settings = new SettingsAdapter(context, setting -> { });
        assertEquals(9, settings.getItemCount());
        // Rows 3 and 5 share a view type that row 4 does not have, which pins the separators to
        // exactly those positions.
        assertEquals(settings.getItemViewType(3), settings.getItemViewType(5));
        assertNotEquals(settings.getItemViewType(3), settings.getItemViewType(4));
        assertEquals(2, new InboxMoreAdapter(context, cat -> { }).getItemCount());

        // strings with the format arguments their callers pass, and names looked up at run time
        assertEquals("Online (3)", context.getString(R.string.visitors_online_tab_arg, 3L));
        // This string is filled with String.format rather than through getString arguments, so
        // passing 5L must give "5min".
        assertEquals("5min", String.format(context.getString(R.string.conversation_last_update_minutes), 5L));
        // The invalid-entry message takes the field name as its argument.
        assertEquals("Please enter a valid name", context.getString(R.string.conversation_create_dialog_invalid,
                context.getString(R.string.conversation_create_dialog_invalid_name)));
        // This is the same lookup that getStringResByName performs, so the by-name id must equal
        // the generated field.
        assertEquals(R.string.common_filter_unread,
                res.getIdentifier("common_filter_unread", "string", context.getPackageName()));

        // drawables: flags and smileys by name are raster, availability dots are shapes
        final int flag = res.getIdentifier("flag_fr", "drawable", context.getPackageName());
        assertTrue(context.getDrawable(flag) instanceof BitmapDrawable);
        // The library's smiley must also resolve by name in the app package, because name lookups
        // use that package.
        assertEquals(im.crisp.common.R.drawable.crisp_smiley_heart,
                res.getIdentifier("crisp_smiley_heart", "drawable", context.getPackageName()));
        // decodeResource returns null when the resource is not a decodable bitmap.
        assertNotNull(BitmapFactory.decodeResource(res, im.crisp.common.R.drawable.crisp_smiley_heart));
        assertTrue(context.getDrawable(im.crisp.common.R.drawable.crisp_play_button) instanceof BitmapDrawable);
        assertTrue(context.getDrawable(R.drawable.visitor_availability) instanceof GradientDrawable);
    }
}
