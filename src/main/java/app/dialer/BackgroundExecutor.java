/*
 * Holds one ThreadPoolExecutor built at class load, using an unbounded LinkedBlockingQueue, a
 * 90-second keep-alive and ThreadRejectionHandler(0).
 */
package app.dialer;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class BackgroundExecutor {
    public static final ThreadPoolExecutor executor;

    static {
        ThreadRejectionHandler rejectedHandler = new ThreadRejectionHandler(0);
        LinkedBlockingQueue<Runnable> workingQueue = new LinkedBlockingQueue<>();

        // The core size is processors minus one, kept within 3–4: 8 cores give 4 and 2 cores give
        // 3. The maximum is double the core size.
        int corePoolSize = Math.max(Runtime.getRuntime().availableProcessors() - 1, 3);
        corePoolSize = Math.min(corePoolSize, 4);
        executor = new ThreadPoolExecutor(corePoolSize, corePoolSize << 1, 90L,
                TimeUnit.SECONDS, workingQueue, rejectedHandler);
    }
}
