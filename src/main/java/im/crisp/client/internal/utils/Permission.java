/*
 * Asks for runtime permissions and reports each permission's outcome to a PermissionListener, one
 * call per permission. requestPermissions separates the granted permissions from the missing ones
 * and may show a rationale dialog first. launch then registers a one-shot
 * RequestMultiplePermissions callback under a key built from requestCode and starts it. As a
 * result, the same listener may be called partly at once and partly later. getInstance returns one
 * shared object that holds no request state.
 */
package im.crisp.client.internal.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Runtime permission requests whose results go to a listener; the activity's result registry
 * delivers them, so no activity has to forward onRequestPermissionsResult.
 */
public final class Permission {

    /**
     * The registry key is this prefix plus requestCode, so each request code maps to one key.
     */
    private static final String KEY_PREFIX = "im.crisp.client.internal.utils.Permission.";

    private static Permission instance;

    @NonNull
    public static Permission getInstance() {
        // Created on first use and reused afterwards.
        if (instance == null) {
            instance = new Permission();
        }
        return instance;
    }

    /**
     * Permissions already granted are reported at once. The others are asked for, after a dialog
     * with the title and why when the system advises to explain them first; that dialog is
     * returned, else null. Cancelling it reports them as denied.
     */
    @Nullable
    public AlertDialog requestPermissions(@NonNull FragmentActivity activity,
                                          int requestCode,
                                          @NonNull String[] permissions,
                                          @NonNull String title,
                                          @NonNull String why,
                                          @NonNull PermissionListener listener) {
        final List<String> missing = new ArrayList<>(permissions.length);
        boolean explain = false;
        for (String permission : permissions) {
            // For example, with CAMERA granted and RECORD_AUDIO not, CAMERA is reported as granted
            // here and only RECORD_AUDIO goes on to the missing list.
            if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                listener.onRequestPermissionResult(activity, requestCode, permission, PackageManager.PERMISSION_GRANTED);
            } else {
                missing.add(permission);
                // A single permission that needs a rationale is enough to put the dialog in front
                // of the whole missing set.
                explain |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            }
        }
        if (missing.isEmpty()) {
            // Everything was granted, every result was already delivered above, and nothing is
            // shown.
            return null;
        }
        // A zero-length array lets toArray size the result from the list.
        final String[] requested = missing.toArray(new String[0]);
        if (!explain) {
            // No rationale is needed, so the system prompt starts at once and there is no dialog
            // to return.
            launch(activity, requestCode, requested, listener);
            return null;
        }
        // The shown dialog is returned so the caller keeps a handle to it.
        return new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(why)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> launch(activity, requestCode, requested, listener))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    // Denial is reported without asking the system, for exactly the permissions
                    // that were missing.
                    for (String permission : requested) {
                        listener.onRequestPermissionResult(activity, requestCode, permission, PackageManager.PERMISSION_DENIED);
                    }
                })
                .show();
    }

    private void launch(@NonNull FragmentActivity activity,
                        int requestCode,
                        @NonNull String[] permissions,
                        @NonNull PermissionListener listener) {
        // The callback must reach the launcher that register returns, so the launcher is held in a
        // one-element list that the lambda can capture.
        final List<ActivityResultLauncher<String[]>> launcher = new ArrayList<>(1);
        // Registering without a LifecycleOwner is allowed at any point, even after the activity
        // has started, and the result arrives through the activity's registry.
        launcher.add(activity.getActivityResultRegistry().register(
                KEY_PREFIX + requestCode,
                new ActivityResultContracts.RequestMultiplePermissions(),
                results -> {
                    // Registered without a lifecycle, so it is dropped once its one result is in.
                    launcher.get(0).unregister();
                    // One listener call per entry, mapped to PERMISSION_GRANTED or
                    // PERMISSION_DENIED. If the request ends without a result, the map is empty
                    // and the listener is not called.
                    for (Map.Entry<String, Boolean> result : results.entrySet()) {
                        listener.onRequestPermissionResult(activity, requestCode, result.getKey(),
                                result.getValue() ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                    }
                }
        ));
        // Starts right after registering. The system prompt takes over, and the callback fires
        // once the user answers.
        launcher.get(0).launch(permissions);
    }

    public interface PermissionListener {
        /**
         * grantResult is PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED, and context is
         * the activity that asked.
         */
        void onRequestPermissionResult(@NonNull Context context, int requestCode, @NonNull String permission, int grantResult);
    }
}
