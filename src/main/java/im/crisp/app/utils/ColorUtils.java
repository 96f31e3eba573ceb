/*
 * Colour helpers: resolves colour resources without a theme, and maps conversation segment names
 * to a fixed palette by hash.
 */
package im.crisp.app.utils;

import android.content.res.Resources;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;

import im.crisp.app.R;

public final class ColorUtils {

    /**
     * Palette of conversation segments; a segment always gets the same entry.
     */
    private static final int[] CONVERSATION_SEGMENT_COLORS = {
            R.color.conversation_segment_1,
            R.color.conversation_segment_2,
            R.color.conversation_segment_3,
            R.color.conversation_segment_4,
            R.color.conversation_segment_5,
            R.color.conversation_segment_6
    };

    @ColorInt
    public static int getColor(@NonNull Resources resources, @ColorRes int colorRes) {
        // With a null theme, theme attributes inside the colour resource are not resolved.
        return ResourcesCompat.getColor(resources, colorRes, null);
    }

    /**
     * Picks the segment colour from the segment's hash, so equal segments share a colour on
     * every screen.
     */
    @ColorRes
    public static int colorForConversationSegment(@NonNull String segment) {
        // floorMod keeps the index in 0..5 even for a negative hash: a hash of -7 gives 5, where %
        // would give -1 and fail.
        return CONVERSATION_SEGMENT_COLORS[Math.floorMod(segment.hashCode(), CONVERSATION_SEGMENT_COLORS.length)];
    }
}
