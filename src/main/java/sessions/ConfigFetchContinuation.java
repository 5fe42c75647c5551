package sessions;

import com.google.firebase.sessions.settings.RemoteSettings;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlinx.coroutines.sync.Mutex;

/**
 * Continuation state for RemoteSettings.updateSettings. It is re-entered with this object, so its
 * fields and labelBits decide where it resumes.
 */
public final class ConfigFetchContinuation extends ContinuationImpl {
    public Mutex session;
    public Object firstResult;
    public Object input;
    public int labelBits;
    public final RemoteSettings source;

    public ConfigFetchContinuation(RemoteSettings source, Continuation continuation) {
        super(continuation);
        this.source = source;
    }

    @Override
    public final Object invokeSuspend(Object input) {
        this.input = input;
        // High bit marks this continuation as resumed for the suspending call.
        this.labelBits |= Integer.MIN_VALUE;
        return this.source.updateSettings(this);
    }
}
