/*
 * Opens FilterActivity through its ChooseFilter contract with the website id and ALL as the
 * current filter. Clicking the second common filter must finish the activity, and parsing its
 * result through the same contract must give a common filter of UNREAD. This checks both halves of
 * the contract: the intent it builds and the result it reads back.
 */
package im.crisp.app.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import im.crisp.app.R;
import im.crisp.app.network.serial.data.filter.CrispAPICommonFilterData;
import im.crisp.app.network.serial.data.filter.CrispAPIFilterData;

import java.io.Serializable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FilterActivityTest {

    @Test
    public void returnsTheCheckedFilterToTheInbox() throws Exception {
        StandInSession.signIn();
        final FilterActivity.ChooseFilter contract = new FilterActivity.ChooseFilter();
        // The contract takes an array of the website id followed by the filter that is currently
        // checked.
        final Intent intent = contract.createIntent(RuntimeEnvironment.getApplication(),
                new Serializable[]{StandInServer.WEBSITE_ID, CrispAPICommonFilterData.Filter.ALL});
        try (ActivityController<FilterActivity> controller = Robolectric.buildActivity(FilterActivity.class, intent).setup()) {
            final FilterActivity activity = controller.get();
            final RecyclerView common = activity.findViewById(R.id.filters_common_recycler);
            // Idling the main looper lets the common filters list bind its rows, so the view
            // holder at position 1 exists.
            shadowOf(Looper.getMainLooper()).idle();

            // The second common filter: unread conversations
            common.findViewHolderForAdapterPosition(1).itemView.performClick();
            // A pick returns straight away: the activity is already finishing once the click
            // returns.
            assertTrue(activity.isFinishing());
            final ShadowActivity shadow = shadowOf(activity);
            // The result code and intent the activity set are fed back through parseResult, as the
            // inbox would receive them.
            final CrispAPIFilterData result = contract.parseResult(shadow.getResultCode(), shadow.getResultIntent());
            assertEquals(CrispAPICommonFilterData.Filter.UNREAD, ((CrispAPICommonFilterData) result).getFilter());
        }
    }
}
