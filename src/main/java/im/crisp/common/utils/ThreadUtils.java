package im.crisp.common.utils;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.core.os.HandlerCompat;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Shared executors; cache and socket work each run one task at a time in order, while REST work
 * runs in parallel.
 */
public final class ThreadUtils {

    private static final Handler mainHandler;
    private static final ExecutorService cacheExeService;
    private static final ExecutorService socketExeService;
    private static final ExecutorService RESTExeService;

    static {
        // Will be used for the main UI thread.
        mainHandler = HandlerCompat.createAsync(Looper.getMainLooper());

        // Will be used for cache operations.
        cacheExeService = Executors.newSingleThreadExecutor();

        // Will be used for socket operations.
        socketExeService = Executors.newSingleThreadExecutor();

        // Will be used for REST API actions.
        RESTExeService = Executors.newCachedThreadPool();
    }



    /*
     * Posts runnables to the main UI thread.
     */
    public static boolean runOnUIThread(@NonNull final Runnable runnable) {
        // Returns false when the main looper is exiting and the runnable is dropped.
        return mainHandler.post(runnable);
    }

    /**
     * Delay is in milliseconds on the main thread; the same false rule applies.
     */
    public static boolean postDelayed(@NonNull final Runnable runnable, final long delayMillis) {
        return mainHandler.postDelayed(runnable, delayMillis);
    }



    public static Future<?> runOnCacheThread(@NonNull final Runnable runnable) {
        return cacheExeService.submit(runnable);
    }

    public static Future<?> runOnSocketThread(@NonNull final Runnable runnable) {
        return socketExeService.submit(runnable);
    }

    public static Future<?> runOnRESTThread(@NonNull final Runnable runnable) {
        return RESTExeService.submit(runnable);
    }
}
