/*
 * Shows or hides the soft keyboard for a view through InputMethodManager, and tells from the
 * resource configuration whether a physical keyboard is present and exposed. showKeyboard skips
 * its request when such a keyboard is available.
 */
package im.crisp.app.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class KeyboardUtils {

    /**
     * The view must be non-null, since its context is read before any check.
     */
    public static void showKeyboard(View view) {
        Context context = view.getContext();
        if (context != null && !isHardwareKeyboard(context)) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_IMPLICIT marks this as a request the system may decline.
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideKeyboard(View view) {
        // A null view is accepted here and simply does nothing.
        Context context = view != null ? view.getContext() : null;
        if (context != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hiding goes through the view's window token with no flags.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @SuppressWarnings("unused")
    public static boolean isHardwareKeyboard(View view) {
        Context context = view.getContext();
        return context != null && isHardwareKeyboard(context);
    }

    private static boolean isHardwareKeyboard(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        // Both must hold: the device reports keys, and the hard keyboard is not hidden.
        return configuration.keyboard != Configuration.KEYBOARD_NOKEYS && configuration.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO;
    }


}
