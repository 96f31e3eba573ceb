/*
 * Wires the app's lifecycle into CrispStore. onCreate hands the application to the store, then
 * subscribes this object to the process-wide lifecycle, whose onStart and onStop fire once for the
 * whole app rather than once per activity. runOnUIThread only forwards to ThreadUtils.
 */
package im.crisp.app;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import im.crisp.app.store.CrispStore;
import im.crisp.common.utils.ThreadUtils;

/**
 * Starts the store with the process, and connects or disconnects it as the app comes to the
 * foreground or leaves it.
 */
public final class CrispApplication extends Application implements DefaultLifecycleObserver {

    @Override
    public void onCreate() {
        super.onCreate();
        CrispStore.onApplicationCreated(this);
        // Subscribed only after onApplicationCreated, so any onStart the lifecycle delivers,
        // including one replayed at registration, reaches a store that already knows the
        // application.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    /**
     * First activity of the app started.
     */
    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        CrispStore.onApplicationStarted();
    }

    /**
     * Last activity of the app stopped (reported with a short delay, so a rotation does not count).
     */
    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        CrispStore.onApplicationStopped();
    }

    /*
     * Posts runnables to the main UI thread; false when the main looper is exiting.
     */
    public static boolean runOnUIThread(@NonNull final Runnable runnable) {
        return ThreadUtils.runOnUIThread(runnable);
    }
}
