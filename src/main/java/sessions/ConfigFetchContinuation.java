package sessions;

/**
 * Continuation state for SessionConfigSource.fetch. fetch is re-entered with this object, so its
 * fields and labelBits decide where it resumes.
 */
public final class ConfigFetchContinuation extends o2.c_2 {
    public N2.a_2 session;
    public Object firstResult;
    public Object input;
    public int labelBits;
    public final SessionConfigSource source;

    public ConfigFetchContinuation(SessionConfigSource source, o2.c_2 continuation) {
        super(continuation);
        this.source = source;
    }

    @Override
    public final Object m(Object input) {
        this.input = input;
        // High bit marks this continuation as resumed for the suspending call.
        this.labelBits |= Integer.MIN_VALUE;
        return this.source.fetch(this);
    }
}
