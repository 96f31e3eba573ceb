/*
 * Checks where the app was installed from and whether Play services are usable, and sends the user
 * to the app's store listing. isInstalledFromStore compares the installer from PackageManagerUtils
 * with the store package. showDownloadFromStoreDialog reuses pushStorePage, which tries the store
 * app first and the web page second.
 */
package im.crisp.app.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import im.crisp.app.R;

public final class GooglePlayServicesUtils {

    /**
     * Package name of the Google Play Store, the only store the app is distributed through.
     */
    private static final String STORE_PACKAGE = "com.android.vending";

    /**
     * Request code under which Google's error dialog starts its resolution, so its result comes
     * back tagged with this value.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    public static boolean isInstalledFromStore(@NonNull Activity activity) {
        // The constant goes first so that a null installer, unknown or side-loaded, compares false
        // instead of throwing.
        return STORE_PACKAGE.equals(PackageManagerUtils.getInstaller(activity));
    }

    /**
     * Blocking dialog: its only button opens the store page and closes the activity.
     */
    public static void showDownloadFromStoreDialog(@NonNull Activity activity) {
        // setCancelable(false) is what makes the dialog blocking: back presses and outside taps do
        // nothing, so the button is the only way out.
        new MaterialAlertDialogBuilder(activity)
                .setIcon(R.drawable.google_play_store_check)
                .setTitle(R.string.app_name)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    pushStorePage(activity);
                    // Finishing right after startActivity leaves the store page on screen and
                    // removes this activity from the back stack.
                    activity.finish();
                })
                .show();
    }

    /**
     * Shows Google's own dialog when Play services are missing or outdated and the user can fix
     * it (push notifications need them).
     */
    public static void checkGooglePlayServicesAvailability(@NonNull Activity activity) {
        final GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        final int result = availability.isGooglePlayServicesAvailable(activity);
        // Errors the user cannot resolve show nothing, and the method never tells the caller which
        // case happened.
        if (result != ConnectionResult.SUCCESS && availability.isUserResolvableError(result)) {
            availability.showErrorDialogFragment(activity, result, PLAY_SERVICES_RESOLUTION_REQUEST);
        }
    }

    /**
     * Opens the app's page in the store app, or in the browser when no store app is installed.
     */
    public static void pushStorePage(@NonNull Activity activity) {
        final String packageName = activity.getPackageName();
        try {
            // The market scheme is handled by a store app, and ActivityNotFoundException means
            // none is installed.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            // Same package id on the web listing, so the browser shows the same page.
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
