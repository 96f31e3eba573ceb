/*
 * Solid-colour background drawable: either an oval with a size-by-size intrinsic size, or a
 * rectangle with the given corner radius.
 */
package im.crisp.client.internal.utils;

import android.graphics.drawable.GradientDrawable;

/**
 *  The class draw a round or rounded background.
 */
public final class RoundBackgroundDrawable extends GradientDrawable {

    public static final float TITLE_PREVIEW_RADIUS = EnvironmentUtils.dpToPx(16);

    public RoundBackgroundDrawable(final int backgroundColor, final int size) {
        setShape(OVAL);
        setColor(backgroundColor);
        // Equal intrinsic width and height make the oval a circle when drawn at that size.
        setSize(size, size);
    }

    public RoundBackgroundDrawable(final int backgroundColor, final float cornerRadius) {
        setColor(backgroundColor);
        setCornerRadius(cornerRadius);
    }
}
