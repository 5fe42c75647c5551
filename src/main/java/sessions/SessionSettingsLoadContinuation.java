package sessions;

/**
 * Continuation state for SessionSettingsSource.load. load is re-entered with this object, and
 * labelBits with the saved fields select the resume point.
 */
public final class SessionSettingsLoadContinuation extends o2.c_2 {
    public int    labelBits;
    public SessionSettingsSource loader;
    public Object input;
    public final SessionSettingsSource source;

    public SessionSettingsLoadContinuation(SessionSettingsSource source, o2.c_2 continuation) {
        super(continuation);
        this.source = source;
    }

    @Override
    public final Object m(Object input) {
        this.input = input;
        // High bit marks this continuation as resumed for the suspending call.
        this.labelBits |= Integer.MIN_VALUE;
        return this.source.load(this);
    }
}
