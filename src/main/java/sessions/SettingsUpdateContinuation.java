package sessions;

/**
 * Continuation state for SettingsPreferencesStore.update. On resume, update gets null arguments
 * because the saved state lives in this continuation.
 */
public final class SettingsUpdateContinuation extends o2.c_2 {
    public Object input;
    public int labelBits;
    public final SettingsPreferencesStore store;

    public SettingsUpdateContinuation(SettingsPreferencesStore store, o2.c_2 continuation) {
        super(continuation);
        this.store = store;
    }

    @Override
    public final Object m(Object input) {
        this.input = input;
        // High bit marks this continuation as resumed for the suspending call.
        this.labelBits |= Integer.MIN_VALUE;
        return this.store.update(null, null, this);
    }
}
