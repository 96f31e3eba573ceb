/*
 * Reads serializable and parcelable values from a Bundle on both older and newer API levels. From
 * API 33 (Tiramisu) it uses the typed getters that take the expected class. Below that it uses the
 * untyped getters and, for single values, checks the result against the class.
 */
package im.crisp.client.internal.utils;

import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.ArrayList;

public final class BundleUtils {
    public static <T extends Serializable> T getSerializable(@NonNull Bundle bundle, @Nullable String key, @NonNull Class<T> clazz) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            try {
                // A value of another type makes cast throw, and the method then returns null; a
                // missing key gives null, which cast passes through.
                return clazz.cast(bundle.getSerializable(key));
            } catch (ClassCastException e) {
                return null;
            }
        } else {
            return bundle.getSerializable(key, clazz);
        }
    }

    public static <T extends Parcelable> T getParcelable(@NonNull Bundle bundle, @Nullable String key, @NonNull Class<T> clazz) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            try {
                return clazz.cast(bundle.getParcelable(key));
            } catch (ClassCastException e) {
                return null;
            }
        } else {
            return bundle.getParcelable(key, clazz);
        }
    }

    public static <T extends Parcelable> ArrayList<T> getParcelableArrayList(@NonNull Bundle bundle, @Nullable String key, @NonNull Class<T> clazz) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            ArrayList<T> values = null;
            try {
                // On this path clazz is not used, so the list elements are not checked against it.
                values = bundle.getParcelableArrayList(key);
            } catch (ClassCastException e) {
                return null;
            }
            return values;
        } else {
            return bundle.getParcelableArrayList(key, clazz);
        }
    }
}
