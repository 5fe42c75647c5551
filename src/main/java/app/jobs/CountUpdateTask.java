package app.jobs;

import app.calllog.AsyncLoader;
import app.dialer.AppExecutors;

/**
 * Reads a call-log loader's rows in the background, as far as its minSize and lastCount ask, and
 * then runs the given task on the main thread (kind 5: the call log's "select all", which shows
 * the new rows and selects them).
 */
public final class CountUpdateTask implements Runnable {
    public final int kind;
    public final AsyncLoader loader;
    public final Runnable then;

    public CountUpdateTask(int kind, AsyncLoader loader, Runnable then) {
        this.kind = kind;
        this.loader = loader;
        this.then = then;
    }

    @Override
    public void run() {
        // The loader's rows are read under its lock.
        loader.lock.lock();
        try {
            loader.loadUntil(null);
        } finally {
            loader.lock.unlock();
        }
        // Posted only after the lock is released and the load returned normally. If loadUntil
        // throws, then never runs.
        AppExecutors.mainHandler.post(then);
    }
}
