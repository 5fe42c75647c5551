package scheduling;

import android.content.Context;

import com.google.android.datatransport.runtime.backends.BackendRegistry;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;
import com.google.android.datatransport.runtime.scheduling.persistence.ClientHealthMetricsStore;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.datatransport.runtime.time.Clock;

import java.util.concurrent.Executor;

/**
 * The event uploader, keeping at hand the parts that the upload callbacks of this package use:
 * the event store, the guard that runs critical sections, the context, the job scheduler and the
 * store of client metrics.
 */
public final class EventBackend extends Uploader {
    /**
     * Each field holds the same object passed to the superclass, so state changed through a field
     * is seen by the uploader too.
     */
    public final Context context;
    public final EventStore storage;
    public final WorkScheduler jobScheduler;
    public final SynchronizationGuard transactor;
    public final ClientHealthMetricsStore clientHealthMetricsStore;

    public EventBackend(Context context, BackendRegistry backendRegistry, EventStore storage, WorkScheduler jobScheduler, Executor executor, SynchronizationGuard transactor, Clock clock, Clock uptimeClock, ClientHealthMetricsStore clientHealthMetricsStore) {
        // Every dependency goes to the superclass; the registry, executor and both clocks are
        // passed on but not kept as fields here.
        super(context, backendRegistry, storage, jobScheduler, executor, transactor, clock, uptimeClock, clientHealthMetricsStore);
        this.context = context;
        this.storage = storage;
        this.jobScheduler = jobScheduler;
        this.transactor = transactor;
        this.clientHealthMetricsStore = clientHealthMetricsStore;
    }
}
