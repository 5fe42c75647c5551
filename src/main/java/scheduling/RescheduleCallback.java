/*
 * Critical section that asks the backend's job scheduler to retry a transport context one attempt
 * later than the current one; for example, attempt 2 schedules attempt 3. execute always returns
 * null.
 */
package scheduling;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

public final class RescheduleCallback implements SynchronizationGuard.CriticalSection {
    public final EventBackend backend;
    public final int attempt;
    public final TransportContext transportContext;

    public RescheduleCallback(EventBackend backend, TransportContext transportContext, int attempt) {
        this.backend = backend;
        this.transportContext = transportContext;
        this.attempt = attempt;
    }

    @Override
    public final Object execute() {
        this.backend.jobScheduler.schedule(this.transportContext, this.attempt + 1, false);
        return null;
    }
}
