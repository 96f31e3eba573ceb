package im.crisp.app.ui.fragments.dialog;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

/**
 * Callback that gives access to an AlertDialog's view after it is displayed.
 */
public interface OnAlertDialogShownListener {
    /**
     * This listener is called whenever the {@link androidx.appcompat.app.AlertDialog} is shown.
     * It allows to apply custom logic to the dialog view.
     *
     * @param dialog The {@link androidx.appcompat.app.AlertDialog} that was displayed
     */
    void onAlertDialogShown(@NonNull AlertDialog dialog);
}
