/*
 * Strict boolean parsing that accepts only the two literals, in any case, and throws for anything
 * else.
 */
package im.crisp.app.utils;

import androidx.annotation.NonNull;

public final class BooleanUtils {

    /**
     * Unlike Boolean.parseBoolean, anything but "true" or "false" (any case) is refused, so that
     * callers can try other types next.
     *
     * @throws IllegalArgumentException if the value is not a boolean literal
     */
    public static boolean parseBoolean(@NonNull String value) {
        if ("true".equalsIgnoreCase(value)) {
            return true;
        } else if ("false".equalsIgnoreCase(value)) {
            return false;
        }
        // For example "yes" or "1" end here, where Boolean.parseBoolean would return false.
        throw new IllegalArgumentException("Not a boolean: " + value);
    }
}
