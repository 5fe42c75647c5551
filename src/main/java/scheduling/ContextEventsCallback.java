package scheduling;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

/**
 * Transactor callback chosen by kind. Kind 0 reports whether any event exists for the context. Any
 * other kind returns the context's events from the store.
 */
public final class ContextEventsCallback implements SynchronizationGuard.CriticalSection {
    public final EventBackend backend;
    public final int kind;
    public final TransportContext transportContext;

    public ContextEventsCallback(EventBackend eventBackend, TransportContext eventRecord, int i) {
        this.kind = i;
        this.backend = eventBackend;
        this.transportContext = eventRecord;
    }

    @Override
    public final Object execute() {
        switch (this.kind) {
            case 0:
                SQLiteEventStore eventStore = (SQLiteEventStore) this.backend.storage;
                TransportContext eventRecord = this.transportContext;
                return Boolean.valueOf(eventStore.hasPendingEventsFor(eventRecord));
            default:
                SQLiteEventStore eventStore2 = (SQLiteEventStore) this.backend.storage;
                TransportContext eventRecord2 = this.transportContext;
                eventStore2.getClass();
                return eventStore2.loadBatch(eventRecord2);
        }
    }
}
