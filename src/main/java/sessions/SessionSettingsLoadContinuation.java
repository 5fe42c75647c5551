package sessions;

import com.google.firebase.sessions.settings.SessionsSettings;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Continuation state for SessionsSettings.updateSettings. It is re-entered with this object, and
 * labelBits with the saved fields select the resume point.
 */
public final class SessionSettingsLoadContinuation extends ContinuationImpl {
    public int    labelBits;
    public SessionsSettings loader;
    public Object input;
    public final SessionsSettings source;

    public SessionSettingsLoadContinuation(SessionsSettings source, Continuation continuation) {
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
