/*
 * Continuation state for SettingsPreferencesStore.update. When resumed, it keeps the incoming
 * result in input and re-enters update with itself as the continuation and null for both other
 * arguments, so the resumed call depends on what this object holds.
 */
package sessions;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SettingsUpdateContinuation extends ContinuationImpl {
    public Object input;
    public int labelBits;
    public final SettingsPreferencesStore store;

    public SettingsUpdateContinuation(SettingsPreferencesStore store, Continuation continuation) {
        super(continuation);
        this.store = store;
    }

    @Override
    public final Object invokeSuspend(Object input) {
        this.input = input;
        // High bit marks this continuation as resumed for the suspending call.
        this.labelBits |= Integer.MIN_VALUE;
        return this.store.update(null, null, this);
    }
}
