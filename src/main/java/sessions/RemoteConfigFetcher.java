/*
 * Suspend lambda that logs, at error level under the tag SessionConfigFetcher, a fixed message
 * followed by the string it is invoked with. create binds that string to a fresh instance of arity
 * 2, and invoke runs it at once with Unit. It never suspends.
 */
package sessions;

import android.util.Log;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class RemoteConfigFetcher extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object sessionId;

    public RemoteConfigFetcher(int arity, Continuation continuation) {
        super(arity, continuation);
    }

    @Override
    public final Continuation create(Object sessionId, Continuation continuation) {
        RemoteConfigFetcher fetcher = new RemoteConfigFetcher(2, continuation);
        fetcher.sessionId = sessionId;
        return fetcher;
    }

    @Override
    public final Object invoke(Object sessionId, Object continuation) {
        // The first argument must be a String, or the cast throws ClassCastException.
        return ((RemoteConfigFetcher) create((String) sessionId, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        StringBuilder message = new StringBuilder("Error failing to fetch the remote configs: ");
        message.append((String) this.sessionId);
        Log.e("SessionConfigFetcher", message.toString());
        return Unit.INSTANCE;
    }
}
