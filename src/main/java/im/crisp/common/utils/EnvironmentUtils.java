/*
 * Converts between dp and px using the display density, reads the layout direction from a boolean
 * resource, and resolves resource ids from their names at run time. All name lookups pass through
 * one private helper that takes a type string, so drawable and string lookups differ only in that
 * type.
 */
package im.crisp.common.utils;

import android.content.Context;

import androidx.annotation.NonNull;

import im.crisp.common.R;

/**
 * Screen density, layout direction and by-name resource lookups.
 */
public final class EnvironmentUtils {

    public static int dpToPx(@NonNull final Context context, final int dp) {
        // The product is a float before rounding, so 10 dp at density 2.0 gives 20 px and 3 dp at
        // density 1.5 gives 4.5, which rounds to 5.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int pxToDp(@NonNull final Context context, final int px) {
        // The division is done in float, so 5 px at density 2.0 gives 2.5, which rounds to 3
        // rather than truncating to 2.
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    /**
     * The boolean resource is true in the right-to-left layout direction only.
     */
    public static boolean isRtl(@NonNull final Context context) {
        return context.getResources().getBoolean(R.bool.crisp_is_rtl);
    }

    /**
     * Returns 0 when no drawable has that name.
     */
    public static int getDrawableResByName(@NonNull final Context context, @NonNull final String name) {
        return getResByName(context, name, "drawable");
    }

    /**
     * Gives the same result as getDrawableResByName.
     */
    public static int getDrawableResId(@NonNull final Context context, @NonNull final String name) {
        return getDrawableResByName(context, name);
    }

    /**
     * Returns 0 when no string has that name.
     */
    public static int getStringResByName(@NonNull final Context context, @NonNull final String name) {
        return getResByName(context, name, "string");
    }

    private static int getResByName(@NonNull final Context context, @NonNull final String name, @NonNull final String type) {
        // Searches only the app's own package name, so a library resource is found only if it is
        // merged into the app's resources. An unknown name gives 0, which callers must check
        // before using the id.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
