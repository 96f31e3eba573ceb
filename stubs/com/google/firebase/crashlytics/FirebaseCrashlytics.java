/*
 * Stand-in for com.google.firebase.crashlytics.FirebaseCrashlytics (firebase-crashlytics, left out
 * of the build): the real class needs a FirebaseApp, and FirebaseApp initialises only from the
 * google-services values (google_app_id, google_api_key), which this project leaves empty, so the
 * real getInstance() throws IllegalStateException. This one sends no report: it writes the log
 * lines, custom keys and recorded exceptions to the Android log. Only the members the app calls.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class FirebaseCrashlytics {

    private static final String LOG_TAG = "Crashlytics";

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    @NonNull
    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void log(@NonNull String message) {
        Log.i(LOG_TAG, message);
    }

    public void recordException(@NonNull Throwable throwable) {
        Log.w(LOG_TAG, "Non-fatal exception", throwable);
    }

    public void setCustomKey(@NonNull String key, boolean value) {
        Log.i(LOG_TAG, key + " = " + value);
    }

    public void setCustomKey(@NonNull String key, @Nullable String value) {
        Log.i(LOG_TAG, key + " = " + value);
    }
}
