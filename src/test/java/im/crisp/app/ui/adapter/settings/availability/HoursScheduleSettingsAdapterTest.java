/*
 * Checks HoursScheduleSettingsAdapter's list editing without a RecyclerView. row creates a view
 * holder under a themed parent, binds it at a position and reads the row's text. Order and content
 * are therefore checked through the same binding the screen uses.
 */
package im.crisp.app.ui.adapter.settings.availability;

import static org.junit.Assert.assertEquals;

import android.view.ContextThemeWrapper;
import android.widget.FrameLayout;
import android.widget.TextView;

import im.crisp.app.R;
import im.crisp.app.network.serial.data.CrispAPIScheduleData;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HoursScheduleSettingsAdapterTest {

    private static String row(HoursScheduleSettingsAdapter adapter, int position) {
        // The theme wrapper supplies the app's style attributes that the row layout is inflated
        // with.
        final FrameLayout parent = new FrameLayout(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_Crisp_NoActionBar));
        // View type 0 is passed; only the bound text is read back from the holder.
        final HoursScheduleSettingsAdapter.HourViewHolder holder = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(R.id.text)).getText().toString();
    }

    @Test
    public void anAddedRangeComesLastAndADeletedRangeLeavesTheOthers() {
        final CrispAPIScheduleData.Hour morning = new CrispAPIScheduleData.Hour("09:00", "12:00");
        final CrispAPIScheduleData.Hour afternoon = new CrispAPIScheduleData.Hour("14:00", "18:00");
        final HoursScheduleSettingsAdapter adapter = new HoursScheduleSettingsAdapter(item -> {});
        adapter.setHours(Arrays.asList(morning, afternoon));

        // The added range is appended after the two initial ones, at index 2.
        adapter.addHour(new CrispAPIScheduleData.Hour("20:00", "22:00"));
        assertEquals(3, adapter.getItemCount());
        assertEquals("20:00 – 22:00", row(adapter, 2));

        // Removing afternoon at index 1 shifts the later row up, so the evening range moves from
        // index 2 to 1 and morning stays at 0.
        adapter.deleteHour(afternoon);
        assertEquals(2, adapter.getItemCount());
        assertEquals("09:00 – 12:00", row(adapter, 0));
        assertEquals("20:00 – 22:00", row(adapter, 1));

        // A range no longer listed changes nothing
        adapter.deleteHour(afternoon);
        assertEquals(2, adapter.getItemCount());
    }
}
