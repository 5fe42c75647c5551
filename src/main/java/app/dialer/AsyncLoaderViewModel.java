package app.dialer;

import android.os.CancellationSignal;
import android.os.Handler;
import android.os.SystemClock;

import androidx.lifecycle.ViewModel;

import java.util.concurrent.ExecutionException;

/**
 * ViewModel that loads its data on a background thread through
 * {@link #loadInBackground(CancellationSignal)} and publishes it through {@link #liveData}.
 * Loads requested while nothing observes the data are deferred until {@link #onActive()}.
 */
public abstract class AsyncLoaderViewModel extends ViewModel
        implements ChangeListener {

    /* Minimum interval between loads */
    public long minInterval;
    public long debounceDelay;
    public final Handler handler = AppExecutors.mainHandler;
    public final GuardedLiveData liveData;

    /**
     * On clear, a pending load is stopped, observation stops, and the last data is delivered once
     * more.
     */
    @Override public void onCleared() {
        cancelPending();
        liveData.guard = null;
        deliverResult(liveData.getValue());
    }

    public final void clearPending() {
        cancelPending();
        pendingRefresh = false;
    }

    /**
     * Stops a running load through its signal and removes a queued delayed load.
     */
    public final void cancelPending() {
        synchronized (this) {
            if (cancellationSignal != null) {
                // The thread running loadInBackground() hasn't completed.
                // Raise the signal so that the task gets cancelled at its earliest opportunity.
                cancellationSignal.cancel();
                cancellationSignal = null;
            }
        }

        if (scheduled) {
            // A task is waiting in the queue.
            handler.removeCallbacks(delayedTask);
            scheduled = false;
        }
    }

    public void deliverResult(Object data) { }

    public volatile CancellationSignal cancellationSignal;
    public volatile long lastRunTime;

    public boolean pendingRefresh;
    public boolean scheduled;

    /**
     * The delayed task runs on the handler after the interval; the immediate task runs on the
     * executor.
     */
    public final CancelableLoadTask delayedTask; public final CancelableLoadTask immediateTask;

    /**
     * The live data uses this model as its guard, so dispatch and activity changes come back here.
     */
    public AsyncLoaderViewModel() {
        super();
        GuardedLiveData data = new GuardedLiveData();
        data.guard = this;
        liveData = data;
        delayedTask = new CancelableLoadTask(this, 1);
        immediateTask = new CancelableLoadTask(this, 0);
    }

    @Override public boolean shouldDispatch(Object original, Object shadow) {
        deliverResult(original);
        return true;
    }

    @Override public void onDispatched(GuardedLiveData wrapper) { }


    @Override public void onActive() {
        if (pendingRefresh) {
            pendingRefresh = false;
            scheduleLoad();
        }
    }
    @Override public void onInactive() { }

    /**
     * With no minimum interval each request loads at once; otherwise at most one delayed load is
     * queued.
     */
    public final void scheduleLoad() {
        if (minInterval == 0)
            // Run Immediate task in Bg thread
            AppExecutors.executor.execute(immediateTask);
        else if (!scheduled) {
            cancelPending();
            scheduled = true;
            long delayUntil; // always uptimeMillis
            // Honor the min interval, and the debounce delay when one is set
            if (debounceDelay == 0)
                delayUntil = lastRunTime + minInterval;
            else
                delayUntil = Math.max(lastRunTime + minInterval, SystemClock.uptimeMillis() + debounceDelay);

            handler.postAtTime(delayedTask, delayUntil);
        }
    }

    /**
     * Loads now if the data is observed, otherwise defers the load until it becomes active.
     */
    public final void requestLoad() {
        // With no observers the load is only marked pending, and any queued or running load is
        // cancelled.
        if (liveData.hasActiveObservers()) {
            scheduleLoad();
            pendingRefresh = false;
        }
        else if (!pendingRefresh) {
            cancelPending();
            pendingRefresh = true;
        }
    }

    public abstract Object loadInBackground(CancellationSignal signal)
            throws InterruptedException, ExecutionException;
}
