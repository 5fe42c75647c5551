package app.calllog;

import app.dialer.AppExecutors;
import app.dialer.CallLogEntry;

import androidx.lifecycle.MutableLiveData;

import java.util.concurrent.Future;

/**
 * Resolves the contact of one call-log row off the main thread. The row's holder observes
 * {@link #entry}, which receives the entry once its contact lookup is done.
 */
public final class EntryLoader {
    public final MutableLiveData entry = new MutableLiveData();
    /** The entry being looked up, or null. */
    public volatile CallLogEntry pending;
    public Future task;

    /**
     * Returns 1 when the entry is already resolved (bind it as loaded), 2 when this entry is the
     * one already being looked up (leave the row as it is), 0 when a lookup has just been started
     * (bind it as not loaded yet). Null cancels the lookup in flight.
     */
    public final int load(final CallLogEntry callLogEntry) {
        if (callLogEntry != null && callLogEntry == pending) {
            return 2;
        }
        if (task != null) {
            // cancel(false) does not interrupt a lookup already running; its result is then
            // dropped by the pending check.
            task.cancel(false);
            task = null;
        }
        // Cleared before the early returns, so a null or resolved entry leaves no lookup marked
        // pending.
        pending = null;
        if (callLogEntry == null) {
            return 0;
        }
        if (callLogEntry.resolved) {
            return 1;
        }
        pending = callLogEntry;
        task = AppExecutors.executor.submit(new Runnable() {
            @Override
            public void run() {
                callLogEntry.lookupContact(true);
                // A result for a row that has since been rebound to another entry is dropped.
                if (pending == callLogEntry) {
                    // postValue delivers on the main thread; several posts before delivery can
                    // collapse into the last one.
                    entry.postValue(callLogEntry);
                }
            }
        });
        return 0;
    }
}
