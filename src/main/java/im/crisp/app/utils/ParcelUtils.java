/*
 * Reads a Serializable of an expected class from a Parcel, choosing the read call by API level.
 */
package im.crisp.app.utils;

import android.os.Build;
import android.os.Parcel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;

public final class ParcelUtils {

    /**
     * Typed read that returns null on type mismatch below API 33 instead of throwing.
     */
    @Nullable
    @SuppressWarnings("deprecation")
    public static <T extends Serializable> T readSerializable(@NonNull Parcel parcel, @NonNull Class<T> clazz) {
        // Only the untyped read exists here, so the type is checked afterwards with clazz.cast. A
        // null value passes through as null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            try {
                return clazz.cast(parcel.readSerializable());
            } catch (ClassCastException e) {
                return null;
            }
        } else {
            // The typed overload checks the class during the read and resolves it with clazz's
            // class loader.
            return parcel.readSerializable(clazz.getClassLoader(), clazz);
        }
    }
}
