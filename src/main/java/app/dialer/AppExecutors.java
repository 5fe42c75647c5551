/*
 * Holds the app-wide background executors and the main-thread handler, all created once when the
 * class loads and shared by every caller.
 */
package app.dialer;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.os.HandlerCompat;

import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.ForkJoinPool;

public abstract class AppExecutors {

    public static final Handler mainHandler = HandlerCompat.createAsync(Looper.getMainLooper());

    public static AbstractExecutorService executor;

    public static final SerialExecutor serialExecutor;

    static {
        if (Build.VERSION.SDK_INT >= 24) {
            int nThreads = Runtime.getRuntime().availableProcessors();

            // twice the core count, kept between 4 and 16
            nThreads = Math.min(Math.max(nThreads << 1, 4), 16);

            // On 8 cores this gives 16 threads and on 1 core 4; the final true selects
            // first-in-first-out order for tasks that are never joined.
            executor = new ForkJoinPool(nThreads, ForkJoinPool.defaultForkJoinWorkerThreadFactory, null, true);

        } else {
            executor = BackgroundExecutor.executor;
        }

        serialExecutor = new SerialExecutor();
    }
}
