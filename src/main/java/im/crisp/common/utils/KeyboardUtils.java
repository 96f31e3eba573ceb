/*
 * Shows or hides the on-screen keyboard for a view, skipping the show request when a physical
 * keyboard is attached and open.
 */
package im.crisp.common.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class KeyboardUtils {

    public static void showKeyboard(@NonNull final View view) {
        final Context context = view.getContext();
        if (context == null) {
            return;
        }
        // With a hardware keyboard in use the soft one is not requested; SHOW_IMPLICIT marks the
        // request as not made explicitly by the user.
        if (!isHardwareKeyboard(context)) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideKeyboard(@Nullable final View view) {
        Context context = view != null ? view.getContext() : null;
        if (context == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding needs the view's window token; flags 0 add no extra conditions.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static boolean isHardwareKeyboard(@NonNull final View view) {
        final Context context = view.getContext();
        if (context == null) {
            return false;
        }
        return isHardwareKeyboard(context);
    }

    private static boolean isHardwareKeyboard(@NonNull final Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        // A hardware keyboard counts only if the device reports one and it is not currently
        // hidden, so a closed slide-out keyboard does not count.
        return configuration.keyboard != Configuration.KEYBOARD_NOKEYS
                && configuration.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO;
    }
}
