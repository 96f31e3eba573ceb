/*
 * Tells whether a fragment currently has a view, so callbacks that arrive late can skip view
 * updates.
 */
package im.crisp.app.utils;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

public final class FragmentUtils {

    /**
     * True before onCreateView and after onDestroyView, when the fragment has no view to update.
     */
    public static boolean isViewDestroyed(@NonNull Fragment fragment) {
        return fragment.getView() == null;
    }
}
