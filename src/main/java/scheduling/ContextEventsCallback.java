/*
 * Work run inside a SynchronizationGuard critical section against an EventBackend's SQLite event
 * store. Kind 0 returns, as a Boolean, whether events are pending for transportContext, and any
 * other kind loads the batch stored for it. The storage field must be a SQLiteEventStore, or the
 * cast fails.
 */
package scheduling;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

public final class ContextEventsCallback implements SynchronizationGuard.CriticalSection {
    public final EventBackend backend;
    public final int kind;
    public final TransportContext transportContext;

    public ContextEventsCallback(EventBackend backend, TransportContext transportContext, int kind) {
        this.kind = kind;
        this.backend = backend;
        this.transportContext = transportContext;
    }

    @Override
    public final Object execute() {
        switch (this.kind) {
            case 0:
                SQLiteEventStore eventStore = (SQLiteEventStore) this.backend.storage;
                return Boolean.valueOf(eventStore.hasPendingEventsFor(this.transportContext));
            default:
                SQLiteEventStore store = (SQLiteEventStore) this.backend.storage;
                // Throws NullPointerException here if storage is null, before loadBatch runs.
                store.getClass();
                return store.loadBatch(this.transportContext);
        }
    }
}
