/*
 * Static dispatch points for work. runOnUIThread posts to an asynchronous main-looper Handler.
 * Cache and socket tasks each run one at a time, in submission order, on their own single thread.
 * REST tasks run on a cached pool that adds threads as needed.
 */
package im.crisp.client.internal.utils;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.core.os.HandlerCompat;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class ThreadUtils {
    /**
     * An asynchronous Handler's messages are not held back by the looper's synchronization
     * barriers.
     */
    private static final Handler mainHandler = HandlerCompat.createAsync(Looper.getMainLooper());
    private static final ExecutorService cacheExeService = Executors.newSingleThreadExecutor();
    private static final ExecutorService socketExeService = Executors.newSingleThreadExecutor();
    private static final ExecutorService RESTExeService = Executors.newCachedThreadPool();

    public static boolean runOnUIThread(final @NonNull Runnable runnable) {
        // Returns false when the post fails, for example while the main looper is quitting.
        return mainHandler.post(runnable);
    }

    public static Future<?> runOnCacheThread(final @NonNull Runnable runnable) {
        return cacheExeService.submit(runnable);
    }

    public static Future<?> runOnSocketThread(final @NonNull Runnable runnable) {
        return socketExeService.submit(runnable);
    }

    public static Future<?> runOnRESTThread(final @NonNull Runnable runnable) {
        return RESTExeService.submit(runnable);
    }
}
