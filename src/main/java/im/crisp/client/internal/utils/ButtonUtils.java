/*
 * Applies the standard pressed, focused and hovered ripple colors, built by ColorUtils from one
 * base color, to a MaterialButton.
 */
package im.crisp.client.internal.utils;

import android.content.res.ColorStateList;
import android.os.Build;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.google.android.material.button.MaterialButton;

public final class ButtonUtils {

  public static void setRippleColor(@NonNull MaterialButton button, @ColorInt int color) {
    final ColorStateList colorStateList = ColorUtils.getRippleColor(color);
    // Below API 26 the state list is applied as the background tint instead of the ripple color.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
      // Fallback
      button.setBackgroundTintList(colorStateList);
    } else {
      button.setRippleColor(colorStateList);
    }
  }
}
