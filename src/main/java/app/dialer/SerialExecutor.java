/*
 * Each task is wrapped so that finishing it starts the next one, and active stays non-null while
 * one runs.
 */
package app.dialer;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

/**
 * Runs its tasks one after another, in the order given, on the shared executor.
 */
public final class SerialExecutor implements Executor {
    public final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
    public Runnable active;

    @Override
    public synchronized void execute(Runnable task) {
        // The finally keeps the queue moving even when a task throws; without it, later tasks
        // would never start.
        tasks.offer(() -> {
            try {
                task.run();
            } finally {
                scheduleNext();
            }
        });
        // If a task is already running, its finally picks this one up later.
        if (active == null) {
            scheduleNext();
        }
    }

    public synchronized void scheduleNext() {
        active = tasks.poll();
        if (active != null) {
            AppExecutors.executor.execute(active);
        }
    }
}
