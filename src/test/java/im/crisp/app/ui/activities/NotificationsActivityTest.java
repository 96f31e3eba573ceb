/*
 * Checks that flipping a notification switch in the settings list is written back to
 * CrispAPINotificationSettingsData. The test waits for the ninth row to be bound, clicks its
 * switch, then waits for the stored sounds flag to turn false.
 */
package im.crisp.app.ui.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import im.crisp.app.R;
import im.crisp.app.network.serial.data.CrispAPINotificationSettingsData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NotificationsActivityTest {

    @Test
    public void aFlippedSwitchReachesTheStore() throws Exception {
        StandInSession.signIn();
        try (ActivityController<NotificationsActivity> controller = Robolectric.buildActivity(NotificationsActivity.class).setup()) {
            final RecyclerView recycler = controller.get().findViewById(R.id.recycler);
            // The last of the nine switches: sounds, on in the seed
            StandInSession.await(() -> recycler.findViewHolderForAdapterPosition(8) != null);
            assertTrue(CrispAPINotificationSettingsData.get().isSounds());

            recycler.findViewHolderForAdapterPosition(8).itemView.findViewById(R.id.view_switch).performClick();
            StandInSession.await(() -> !CrispAPINotificationSettingsData.get().isSounds());
            // Turning sounds off must not mark notifications as disabled as a whole.
            assertFalse(CrispAPINotificationSettingsData.get().isDisabled());
        }
    }
}
