package scheduling;

/**
 * Run through the transactor to schedule the next delivery attempt, always attempt + 1. It returns
 * null.
 */
public final class RescheduleCallback implements T0.b_2 {
    public final EventBackend backend;
    public final int attempt;
    public final L0.j_2 transportContext;

    public RescheduleCallback(EventBackend eventBackend, L0.j_2 eventRecord, int i) {
        this.backend = eventBackend;
        this.transportContext = eventRecord;
        this.attempt = i;
    }

    @Override
    public final Object c() {
        this.backend.jobScheduler.schedule(this.transportContext, this.attempt + 1, false);
        return null;
    }
}
