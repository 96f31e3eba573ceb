/*
 * Signs in, opens MainActivity and waits for a visible unread badge on the inbox tab. It then
 * checks that UnreadCountUpdatedEvent adds to the badge number rather than replacing it. Last, a
 * click on the visitors tab must hide the inbox fragment, show the visitors fragment and move the
 * selection. Tabs are swapped by hiding and showing fragments, so both stay in the fragment
 * manager.
 */
package im.crisp.app.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import im.crisp.app.R;
import im.crisp.app.network.bus.UnreadCountUpdatedEvent;
import im.crisp.app.ui.fragments.InboxFragment;
import im.crisp.app.ui.fragments.VisitorsFragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void showsTheInboxUnreadBadgeAndSwitchesTabs() throws Exception {
        StandInSession.signIn();
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            final MainActivity activity = controller.get();
            final BottomNavigationView navigation = activity.findViewById(R.id.bottom_navigation);

            // The inbox of the seeded website has unread conversations
            StandInSession.await(() -> navigation.getBadge(R.id.inbox) != null && navigation.getBadge(R.id.inbox).isVisible());
            final BadgeDrawable badge = navigation.getBadge(R.id.inbox);
            // The seeded count is read back rather than fixed, so only the change is asserted. For
            // example, a badge of 2 must read 3 after an event of 1.
            final int unread = badge.getNumber();
            EventBus.getDefault().post(new UnreadCountUpdatedEvent(1));
            // Asserted right after post with no looper idle, so the badge must already be updated
            // while the event is being posted.
            assertEquals(unread + 1, badge.getNumber());

            activity.findViewById(R.id.visitors).performClick();
            // Only the two known fragment types are checked; any other attached fragment is
            // ignored.
            for (final Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof InboxFragment) {
                    assertTrue(fragment.isHidden());
                } else if (fragment instanceof VisitorsFragment) {
                    assertFalse(fragment.isHidden());
                }
            }
            assertEquals(R.id.visitors, navigation.getSelectedItemId());
        }
    }
}
