/*
 * Wraps PackageManager calls whose signatures changed across API levels, using the current call on
 * newer devices and the deprecated one on older ones. getInstaller is what GooglePlayServicesUtils
 * uses to tell store installs apart.
 */
package im.crisp.app.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class PackageManagerUtils {

    @NonNull
    public static PackageInfo getPackageInfo(@NonNull PackageManager packageManager, @NonNull String packageName)
            throws PackageManager.NameNotFoundException {
        // The int flags overload is deprecated from API 33 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Flags of 0 ask only for the basic package info, the same as the int 0 on the older
            // path. An unknown package throws NameNotFoundException to the caller.
            return packageManager.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(0));
        } else {
            return packageManager.getPackageInfo(packageName, 0);
        }
    }

    /**
     * Package name of the store that installed this app, or null when unknown (e.g. side-loaded).
     */
    @Nullable
    @SuppressWarnings("deprecation")
    public static String getInstaller(@NonNull Context context) {
        final PackageManager packageManager = context.getPackageManager();
        final String packageName = context.getPackageName();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                // getInstallSourceInfo exists from API 30 (R) on, and the installing package name
                // it gives may itself be null.
                return packageManager.getInstallSourceInfo(packageName).getInstallingPackageName();
            } catch (PackageManager.NameNotFoundException e) {
                // The checked exception becomes null, the same answer as an unknown installer, so
                // callers handle only one case.
                return null;
            }
        } else {
            // The deprecated call, used below API 30, is why the method carries SuppressWarnings.
            return packageManager.getInstallerPackageName(packageName);
        }
    }
}
