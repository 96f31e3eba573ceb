/*
 * Shows Material snackbars for upload errors and for error, warning, success and change-result
 * messages. The public methods choose a message and a background color resource, then all except
 * the upload one pass through the private showSnackbar. That method shows nothing unless the
 * activity reports itself resumed. A snackbar that has both action text and a listener stays until
 * dismissed; all others use the long duration.
 */
package im.crisp.app.utils;

import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.snackbar.Snackbar;

import im.crisp.app.R;
import im.crisp.app.store.CrispStore;
import im.crisp.app.ui.activities.LifecycleActivity;

public final class SnackbarUtils {

    /**
     * Builds its own snackbar without the resumed check used by the other methods. Every
     * BucketURLError value not named in the switch falls through to the access-error text.
     */
    public static void showUploadErrorSnackbar(@NonNull View fragmentView, @NonNull CrispStore.BucketURLListener.BucketURLError error) {
        Resources res = fragmentView.getResources();
        // With no Resources the strings cannot be read, so nothing is shown.
        if (res != null) {
            String message;
            switch (error) {
                case UNSUPPORTED:
                    message = res.getString(R.string.conversation_snackbar_attachment_error_quota);
                    break;
                case SERVER:
                    message = res.getString(R.string.conversation_snackbar_attachment_error_default);
                    break;
                case LIMIT_EXCEEDED:
                    message = res.getString(R.string.conversation_snackbar_attachment_error_size);
                    break;
                case LAUNCH:
                    message = res.getString(R.string.conversation_snackbar_attachment_error_launch);
                    break;
                default:
                    message = res.getString(R.string.conversation_snackbar_attachment_error_access);
                    break;
            }

            Snackbar snackbar = Snackbar.make(fragmentView, message, Snackbar.LENGTH_LONG);
            // Inverts the scheme of the other snackbars: white background with blue text instead
            // of a colored background with white text.
            snackbar.setBackgroundTint(Color.WHITE).setTextColor(ColorUtils.getColor(res, R.color.primary_blue_1));
            snackbar.show();
        }
    }

    public static void showErrorSnackbar(@NonNull LifecycleActivity activity, @NonNull View view, @NonNull String message) {
        showSnackbar(activity, view, message, R.color.tertiary_red_2);
    }

    public static void showChangeFailureSnackbar(@NonNull LifecycleActivity activity, @NonNull View view) {
        String message = activity.getString(R.string.snackbar_change_failure);
        showSnackbar(activity, view, message, R.color.snackbar_change_failure);
    }

    /**
     * Passes null action text and listener, so the snackbar has no button and closes after the
     * long duration.
     */
    public static void showWarningSnackbar(@NonNull LifecycleActivity activity, @NonNull View view, @NonNull String message) {
        showWarningSnackbar(activity, view, message, null, null);
    }

    /**
     * The button appears only when both actionText and actionListener are non-null. If just one is
     * given, it is ignored and the snackbar times out as usual.
     */
    public static void showWarningSnackbar(@NonNull LifecycleActivity activity, @NonNull View view, @NonNull String message,
                                           @Nullable String actionText, @Nullable View.OnClickListener actionListener) {
        showSnackbar(activity, view, message, R.color.tertiary_orange, actionText, actionListener);
    }

    public static void showSuccessSnackbar(@NonNull LifecycleActivity activity, @NonNull View view, @NonNull String message) {
        showSnackbar(activity, view, message, R.color.secondary_green_1);
    }

    public static void showChangeSuccessSnackbar(@NonNull LifecycleActivity activity, @NonNull View view) {
        String message = activity.getString(R.string.snackbar_change_success);
        showSnackbar(activity, view, message, R.color.snackbar_change_success);
    }

    private static void showSnackbar(@NonNull LifecycleActivity activity, @NonNull View view, @NonNull String message,
                                     @ColorRes int backgroundColor) {
        showSnackbar(activity, view, message, backgroundColor, null, null);
    }

    private static void showSnackbar(@NonNull LifecycleActivity activity, @NonNull View view, @NonNull String message,
                                     @ColorRes int backgroundColor, @Nullable String actionText, 
                                     @Nullable View.OnClickListener actionListener) {
        // While the activity is not resumed, the message is dropped, not queued, so a call from a
        // background callback shows nothing later.
        if (activity.isActivityResumed()) {
            boolean hasAction = (actionText != null) && (actionListener != null);
            Resources res = view.getResources();
            Snackbar snackbar = Snackbar.make(view, message, 
                    hasAction ? Snackbar.LENGTH_INDEFINITE : Snackbar.LENGTH_LONG);
            // The text is always white; only the background tint varies by message kind.
            snackbar.setBackgroundTint(ColorUtils.getColor(res, backgroundColor))
                    .setTextColor(ColorUtils.getColor(res, R.color.primary_white_1));
            if (hasAction) snackbar.setAction(actionText, actionListener);
            snackbar.show();
        }
    }
}
