/*
 * Shows a startup-error alert with retry and cancel buttons and forwards the user's choice to an
 * optional ErrorDialogListener. Retry calls onTryAgain. The cancel button, the dialog's cancel
 * listener and the fragment's onCancel override all call onCancel, and each path checks the
 * listener for null first. When the dialog shows, both buttons take the theme's regular color for
 * their text and ripple.
 */
package im.crisp.client.internal.ui.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.button.MaterialButton;

import im.crisp.client.R;
import im.crisp.client.internal.utils.ButtonUtils;
import im.crisp.client.internal.utils.Theme;

/**
 * Dialog which will be presented to end user when something went wrong
 * while loading the chat screen
 */
public final class ErrorDialogFragment extends DialogFragment {

    /**
     * Held only in this instance and never written to the arguments Bundle.
     */
    @SuppressWarnings("AnonymousHasLambdaAlternative")
    @Nullable
    private final ErrorDialogListener listener;

    /**
     * The public no-arg constructor is the one the framework uses to recreate the fragment, and it
     * leaves the listener null. A recreated dialog therefore only dismisses when its buttons are
     * pressed.
     */
    public ErrorDialogFragment() {
        this(null);
    }

    private ErrorDialogFragment(@Nullable ErrorDialogListener callback) {
        listener = callback;
    }

    /**
     * Creates a new instance of {@link ErrorDialogFragment}
     *
     * @return A new instance of {@link ErrorDialogFragment}.
     */
    @SuppressWarnings("AnonymousHasLambdaAlternative")
    @NonNull
    public static ErrorDialogFragment newInstance(
            @SuppressWarnings("AnonymousHasLambdaAlternative")
            @Nullable
            ErrorDialogListener callback) {
        // This factory is the only way to attach a listener.
        return new ErrorDialogFragment(callback);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog dialog =
                new AlertDialog.Builder(requireContext())
                        .setTitle(R.string.crisp_sdk_chat_chat_startup_error_title)
                        .setMessage(R.string.crisp_sdk_chat_chat_startup_error_message)
                        .setPositiveButton(R.string.crisp_sdk_chat_chat_startup_error_retry,
                                (dialogInterface, which) -> {
                                    if (listener != null) {
                                        listener.onTryAgain();
                                    }
                                    dismiss();
                                }
                        )
                        .setNegativeButton(R.string.crisp_sdk_chat_chat_startup_error_cancel,
                                (dialogInterface, which) -> {
                                    if (listener != null) {
                                        listener.onCancel();
                                    }
                                    dismiss();
                                })
                        .setOnCancelListener(
                                dialogInterface -> {
                                    if (listener != null) {
                                        listener.onCancel();
                                    }
                                    dismiss();
                                })
                        .create();

        dialog.setOnShowListener(dialogInterface -> {
            // Colors are applied on show because getButton returns the buttons only once the
            // dialog is shown. The MaterialButton casts assume the theme inflates MaterialButton
            // for dialog buttons; any other button class would throw ClassCastException.
            int buttonColor = Theme.Color.getThemeColor().getRegular(requireContext());
            MaterialButton button = ((MaterialButton) dialog.getButton(AlertDialog.BUTTON_POSITIVE));
            button.setTextColor(buttonColor);
            ButtonUtils.setRippleColor(button, buttonColor);
            button = ((MaterialButton) dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
            button.setTextColor(buttonColor);
            ButtonUtils.setRippleColor(button, buttonColor);
        });
        return dialog;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialogInterface) {
        // Runs when the dialog is canceled rather than dismissed, for example by back press or a
        // touch outside, and forwards that to the listener.
        if (listener != null) {
            listener.onCancel();
        }
    }

    /**
     * A listener interface for actions after dialog dismiss.
     */
    @SuppressWarnings("AnonymousHasLambdaAlternative")
    public interface ErrorDialogListener {

        /**
         * Called on user request for try reopen the chat screen.
         */
        void onTryAgain();

        /**
         * Called on user cancel, e.g. {@link AlertDialog#BUTTON_NEGATIVE} click
         * or outside the dialog has been touched.
         */
        void onCancel();
    }
}
