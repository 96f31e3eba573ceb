/*
 * Checks isInstalledFromStore against the installer recorded on Robolectric's package manager.
 * With none set, or an unknown installer package, it returns false. With com.android.vending, the
 * Play Store's installer package, it returns true.
 */
package im.crisp.app.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayServicesUtilsTest {
    @Test
    public void onlyAnInstallFromThePlayStorePassesTheStoreCheck() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String packageName = activity.getPackageName();
        assertFalse("side-loaded", GooglePlayServicesUtils.isInstalledFromStore(activity));

        // Only the installer package is set; later calls on the same package manager replace it,
        // so each assertion sees the latest value.
        shadowOf(activity.getPackageManager()).setInstallSourceInfo(packageName, null, "com.example.store");
        assertFalse("unknown store", GooglePlayServicesUtils.isInstalledFromStore(activity));

        shadowOf(activity.getPackageManager()).setInstallSourceInfo(packageName, null, "com.android.vending");
        assertTrue(GooglePlayServicesUtils.isInstalledFromStore(activity));
    }
}
