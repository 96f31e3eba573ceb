/*
 * Copies a list without its null entries and leaves the input untouched.
 */
package im.crisp.app.utils;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public final class ListUtils {

    /**
     * Returns a new list with the non-null elements, in order.
     */
    @NonNull
    public static <T> List<T> removeNulls(@NonNull List<T> list) {
        // The input size is the most the result can hold. An empty or all-null list gives an empty
        // list, never null.
        final List<T> result = new ArrayList<>(list.size());
        for (T item : list) {
            if (item != null) {
                result.add(item);
            }
        }
        return result;
    }
}
