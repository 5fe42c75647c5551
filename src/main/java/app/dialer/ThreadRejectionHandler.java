package app.dialer;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Runs a rejected task on the calling thread, unless the pool has been shut down.
 */
public final class ThreadRejectionHandler implements RejectedExecutionHandler {
    public final int kind;

    public ThreadRejectionHandler(int kind) {
        this.kind = kind;
    }

    @Override
    public void rejectedExecution(Runnable task, ThreadPoolExecutor executor) {
        // After shutdown the task is dropped. Otherwise it runs on the submitting thread, which
        // waits for it.
        if (!executor.isShutdown()) {
            task.run();
        }
    }
}
