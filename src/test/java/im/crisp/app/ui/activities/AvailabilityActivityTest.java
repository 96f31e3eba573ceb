/*
 * Signs in, opens AvailabilityActivity, and adds a 19:30 to 21:00 hour range through the add
 * dialog's four dropdowns. It waits for the list to grow and then for the schedule fetched from
 * the repository to hold the new range at the end. It then picks a timezone and waits for the
 * stored offset to change. Each wait is needed because saving goes to the server and the
 * repository only reflects it after the store fetches the schedule again.
 */
package im.crisp.app.ui.activities;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AutoCompleteTextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import im.crisp.app.R;
import im.crisp.app.database.repositories.CrispUserScheduleRepository;
import im.crisp.app.network.serial.data.CrispAPIScheduleData;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AvailabilityActivityTest {

    /**
     * Picks an item of a dropdown as a tap on it does.
     */
    private static void pick(AutoCompleteTextView input, String item) {
        // The adapter's items are copied into an array so the wanted label's position can be found
        // with indexOf.
        final String[] items = new String[input.getAdapter().getCount()];
        for (int i = 0; i < items.length; i++) {
            items[i] = (String) input.getAdapter().getItem(i);
        }
        final int position = Arrays.asList(items).indexOf(item);
        // The click listener is called directly with a null parent, as the dropdown does when a
        // row is tapped. An item that isn't listed gives position -1.
        input.getOnItemClickListener().onItemClick(null, input, position, position);
    }

    /**
     * The schedule as the server has it: the store fetches it again after each save.
     */
    private static CrispAPIScheduleData saved() {
        return CrispUserScheduleRepository.get();
    }

    @Test
    public void anAddedHourRangeAndATimezoneAreSaved() throws Exception {
        StandInSession.signIn();
        try (ActivityController<AvailabilityActivity> controller = Robolectric.buildActivity(AvailabilityActivity.class).setup()) {
            final AvailabilityActivity activity = controller.get();
            final RecyclerView hours = activity.findViewById(R.id.hours_recycler);
            // The hours load asynchronously, and the count taken once they have arrived is the
            // baseline the added range is measured against.
            StandInSession.await(() -> hours.getAdapter().getItemCount() > 0);
            final int count = hours.getAdapter().getItemCount();

            activity.findViewById(R.id.hour_add_button).performClick();
            final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            final View from = dialog.findViewById(R.id.from_picker);
            final View to = dialog.findViewById(R.id.to_picker);
            pick(from.findViewById(R.id.hours_input), "19");
            pick(from.findViewById(R.id.minutes_input), "30");
            pick(to.findViewById(R.id.hours_input), "21");
            pick(to.findViewById(R.id.minutes_input), "00");
            // The positive button saves the range. The list grows by one before the server copy is
            // checked.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            StandInSession.await(() -> hours.getAdapter().getItemCount() == count + 1);

            StandInSession.await(() -> saved().getHours().size() == count + 1);
            // The new range is expected at index count, that is, appended after every range that
            // was there before.
            final CrispAPIScheduleData.Hour added = saved().getHours().get(count);
            assertEquals("19:30", added.getFrom());
            assertEquals("21:00", added.getTo());

            // UTC+05:30 is ahead of UTC: 330 minutes are taken off local time to get UTC
            pick(activity.findViewById(R.id.timezone_textinput), "UTC+05:30");
            // An offset of -330 is minutes to add to local time to reach UTC, so UTC+05:30 gives 0
            // − (5 × 60 + 30) = −330.
            StandInSession.await(() -> saved().getOffset() == -330);
        }
    }
}
