/*
 * Opens MainActivity's visitors tab for the signed-in operator and waits for the server's one
 * visitor to appear in the list and on the map. It then taps the pin's count view and picks the
 * location filter from the sheet that opens. Finally it checks that the header shows the location
 * and that the filtered list still holds that visitor.
 */
package im.crisp.app.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import im.crisp.app.R;
import im.crisp.app.ui.fragments.dialog.VisitorsLocationFilterDialogFragment;
import im.crisp.app.ui.views.map.BeaconMarker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class VisitorsFragmentTest {

    @Test
    public void listsTheVisitorsAndFiltersThemByAPinsLocation() throws Exception {
        StandInSession.signIn();
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            final MainActivity activity = controller.get();
            activity.findViewById(R.id.visitors).performClick();
            final RecyclerView list = activity.findViewById(R.id.visitors_recycler);
            final MapView map = activity.findViewById(R.id.visitors_map);
            // Loading is done once the adapter holds one item and the map two overlays, the counts
            // the single seeded visitor produces here.
            StandInSession.await(() -> list.getAdapter().getItemCount() == 1 && map.getOverlays().size() == 2);
            assertEquals(View.VISIBLE, list.getVisibility());

            // Tapping the seeded visitor's pin offers to filter on its location
            for (final Overlay overlay : map.getOverlays()) {
                // Only BeaconMarker overlays carry the info window whose count view opens the
                // filter; other overlays are skipped.
                if (overlay instanceof BeaconMarker) {
                    ((BeaconMarker) overlay).getInfoWindow().getView().findViewById(R.id.count).performClick();
                }
            }
            // The sheet is looked up under MainActivity.DIALOG; the instanceof check also fails
            // when nothing is found, since null is no instance.
            final DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(MainActivity.DIALOG);
            assertTrue(sheet instanceof VisitorsLocationFilterDialogFragment);
            sheet.requireView().findViewById(R.id.location_button).performClick();
            StandInSession.await(() -> activity.findViewById(R.id.visitors_location_header).getVisibility() == View.VISIBLE);
            assertEquals("Paris, France", ((TextView) activity.findViewById(R.id.visitors_location_header_text)).getText().toString());
            // Filtering on the only visitor's own location keeps it, so the count stays one.
            assertEquals(1, list.getAdapter().getItemCount());
        }
    }
}
