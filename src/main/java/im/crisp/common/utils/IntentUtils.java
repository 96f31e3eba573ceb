/*
 * Opens a URL in whatever installed activity handles ACTION_VIEW for it, and shows a short toast
 * instead of throwing when none does.
 */
package im.crisp.common.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.annotation.NonNull;

import im.crisp.common.R;

public final class IntentUtils {
    /* Opens a web, tel: or mailto: address in the app that handles it */
    public static void openExternalUrl(@NonNull final Context context, @NonNull final String url) {
        // Uri.parse does not reject malformed text, so a bad address shows up here only as no
        // activity matching.
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Callers may hold an application context, which can only start a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Only the missing-handler case is caught, so any other exception from startActivity
            // still reaches the caller.
            Toast.makeText(context, R.string.crisp_link_open_failure, Toast.LENGTH_SHORT).show();
        }
    }
}
