/*
 * Checks that GlideApp.with returns the very same GlideRequests for repeated calls on one
 * FragmentActivity, so requests made through it share the activity's lifecycle; assertSame
 * compares identity, not equality.
 */
package im.crisp.app.utils.glide;

import static org.junit.Assert.assertSame;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GlideAppTest {
    @Test
    public void anActivityGetsOneGlideRequestsForItsLifecycle() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GlideRequests requests = GlideApp.with(activity);
        assertSame(requests, GlideApp.with(activity));
    }
}
