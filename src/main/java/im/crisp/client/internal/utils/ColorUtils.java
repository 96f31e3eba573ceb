/*
 * Builds colors and ColorStateLists for the chat UI. addAlpha and the two alpha conversions map
 * between fractions from 0 to 1 and channel values from 0 to 255. The state-list builders pair
 * state sets with colors, mostly taken from the active theme color or from app color resources. A
 * ColorStateList picks the first state set that matches a view's state, so each builder lists its
 * specific states first and ends with an empty set that catches everything else.
 */
package im.crisp.client.internal.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import im.crisp.client.R;

public final class ColorUtils {

    public static int addAlpha(@ColorInt int color, float alpha) {
        // Keeps red, green and blue and replaces the alpha; e.g. opaque black at 0.12 gets alpha
        // 31, giving 0x1F000000.
        return Color.argb(alpha(alpha), Color.red(color), Color.green(color), Color.blue(color));
    }

    public static int alpha(float alpha) {
        // Rounds to the nearest channel value: 0.08 * 255 = 20.4 becomes 20.
        return Math.round(alpha * 255f);
    }

    public static float alpha(int alpha) {
        // Inverse of the float overload, e.g. 128 gives about 0.502; which overload runs depends
        // on whether the argument is an int or a float.
        return (float) alpha / 255f;
    }

    public static ColorStateList getStatelessColor(@ColorInt int color) {
        // A single empty state set matches every state, so the list always yields the given color.
        final int[][] emptyStates = new int[][] { new int[] { } };
        final int[] stateColors = new int[] { color };

        return new ColorStateList(emptyStates, stateColors);
    }

    /**
     * Generate the default ripple color
     *
     * @param color an Int representing a color
     * @return the ripple color state list
     */
    public static ColorStateList getRippleColor(@ColorInt int color) {
        // Pressed and focused states get 12% of the color, hovered gets 8%, and any other state is
        // transparent; a button that is both pressed and hovered matches pressed first.
        return new ColorStateList(
                new int[][] {
                        new int[] { android.R.attr.state_pressed },
                        new int[] { android.R.attr.state_focused },
                        new int[] { android.R.attr.state_hovered },
                        new int[] {  }
                },new int[] {
                addAlpha(color, 0.12f),
                addAlpha(color, 0.12f),
                addAlpha(color, 0.08f),
                Color.TRANSPARENT
        });
    }

    public static ColorStateList getSegmentedHeaderBackgroundColor(@NonNull Context context) {
        final int[] stateColors = new int[]{Theme.Color.getThemeColor().getShade700(context), Color.TRANSPARENT};
        // Checked shows the theme's 700 shade; unchecked is transparent.
        final int[][] states = {new int[]{android.R.attr.state_checked}, new int[]{}};

        return new ColorStateList(states, stateColors);
    }

    public static ColorStateList getSegmentedMediaBackgroundColor(@NonNull Context context) {
        final int[] stateColors = new int[] {
                Theme.Color.getThemeColor().getRegular(context),
                context.getResources().getColor(R.color.crisp_sdk_chat_mediaselection_selectionbutton_background_unchecked)
        };
        final int[][] states = {new int[]{android.R.attr.state_checked}, new int[]{}};

        return new ColorStateList(states, stateColors);
    }

    public static ColorStateList getSegmentedMediaTextColor(@NonNull Context context) {
        final int[] stateColors = new int[] {
                Theme.Color.getThemeColor().getReverse(context),
                context.getResources().getColor(R.color.crisp_sdk_chat_mediaselection_selectionbutton_text_unchecked)
        };
        final int states[][] = new int[][] {new int[] { android.R.attr.state_checked }, new int[] {}};

        return new ColorStateList(states, stateColors);
    }

    @SuppressLint("ResourceAsColor")
    public static ColorStateList getCheckableIconTint(@NonNull Context context, @ColorInt int activeTintColor) {
        final int states[][] = new int[][] {
                new int [] {android.R.attr.state_enabled, android.R.attr.state_checked},
                new int [] {android.R.attr.state_enabled},
                new int [] {}
        };
        final @ColorInt int colorOnSurface;
        // The theme attribute is read into a TypedArray that must be recycled after reading; if
        // the theme lacks colorOnSurface, the default 0 gives a fully transparent color.
        final TypedArray a = context.getTheme().obtainStyledAttributes(new int[] { com.google.android.material.R.attr.colorOnSurface });
        colorOnSurface = a.getColor(0, 0);
        a.recycle();
        final int blackColor = context.getResources().getColor(R.color.crisp_sdk_chat_textview_buttons_icon_default);
        // Enabled and checked uses the active tint, enabled alone uses the default icon color, and
        // any other state uses the on-surface color at 38%, which is alpha 97.
        final int colors[] = new int[] {
                activeTintColor,
                blackColor,
                addAlpha(colorOnSurface, 0.38f)
        };

        return new ColorStateList(states, colors);
    }
}
