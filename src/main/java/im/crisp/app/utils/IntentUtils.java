/*
 * Starts the app's top-level screens, opens the mail app and logs intents to the crash reports.
 * The three screen starters all route through startNewTask, which makes the target the only
 * activity of a fresh task. startMailApp reports failure through its return value instead of
 * throwing.
 */
package im.crisp.app.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import im.crisp.app.ui.activities.MainActivity;
import im.crisp.app.ui.activities.NoWebsitesActivity;
import im.crisp.app.ui.activities.SigninActivity;

/**
 * Starters for the screens that begin a new task. The callers do not finish themselves, so each
 * starter clears the task the caller belongs to.
 */
public final class IntentUtils {

    public static void startMainActivity(@NonNull Activity activity) {
        startNewTask(activity, MainActivity.class);
    }

    public static void startNoWebsiteActivity(@NonNull Activity activity) {
        startNewTask(activity, NoWebsitesActivity.class);
    }

    public static void startSigninActivity(@NonNull Activity activity) {
        startNewTask(activity, SigninActivity.class);
    }

    private static void startNewTask(@NonNull Activity activity, @NonNull Class<? extends Activity> clazz) {
        final Intent intent = new Intent(activity, clazz);
        // CLEAR_TASK works only together with NEW_TASK: the old task is finished and clazz becomes
        // its root, so back leaves the app instead of returning to the caller. setFlags replaces
        // any flags already set.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    /**
     * Opens the default mail app on its own task.
     *
     * @return {@code false} if no mail app is installed.
     */
    public static boolean startMailApp(@NonNull Context context) {
        // A selector intent lets the system resolve the main activity of the default email app,
        // not a compose screen.
        final Intent intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_EMAIL);
        // Needed because context may not be an activity, and starting an activity from a
        // non-activity context without this flag throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * Leaves a trace of an intent about to be started in the crash reports.
     */
    public static void fireLogIntent(@NonNull Intent intent) {
        // toUri(0) turns the intent into one line of text for the log entry.
        FirebaseCrashlytics.getInstance().log("IntentUtils.fireLogIntent - " + intent.toUri(0));
    }
}
