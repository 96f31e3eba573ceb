/*
 * Checks Permission.requestPermissions on a bare FragmentActivity: a permission already granted
 * goes to the listener at once with the caller's request code, while one not yet granted is asked
 * of the activity and reaches the listener only when the answer comes. The listener writes each
 * call as "code permission result" into a list, so count, order and values are checked with one
 * equals.
 */
package im.crisp.client.internal.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionTest {

    @Test
    public void grantedPermissionIsReportedAtOnceAndAnAskedOneWhenAnswered() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<String> results = new ArrayList<>();
        Permission.PermissionListener listener = (context, requestCode, permission, grantResult) ->
                results.add(requestCode + " " + permission + " " + grantResult);

        // Granted beforehand, so no request should be needed.
        shadowOf(activity).grantPermissions(Manifest.permission.CAMERA);
        // Both calls return null, whether the answer is immediate or pending.
        assertNull(Permission.getInstance().requestPermissions(activity, 7,
                new String[]{Manifest.permission.CAMERA}, "Camera", "To take photos", listener));
        assertEquals(List.of("7 " + Manifest.permission.CAMERA + " " + PackageManager.PERMISSION_GRANTED), results);

        results.clear();
        assertNull(Permission.getInstance().requestPermissions(activity, 8,
                new String[]{Manifest.permission.RECORD_AUDIO}, "Microphone", "To record audio", listener));
        // The request code is taken from what the activity recorded, not assumed to be 8.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);
        // Answering with DENIED is what makes the listener run, and it reports 8, the code the
        // caller passed.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(List.of("8 " + Manifest.permission.RECORD_AUDIO + " " + PackageManager.PERMISSION_DENIED), results);
    }
}
