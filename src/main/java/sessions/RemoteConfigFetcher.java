package sessions;

import android.util.Log;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/**
 * Suspending block with two arguments that only logs a failed remote-config fetch for one session
 * id.
 */
public final class RemoteConfigFetcher extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object sessionId;

    public RemoteConfigFetcher(int arity, Continuation continuation) {
        super(arity, continuation);
    }

    /**
     * Each invocation gets a fresh copy bound to its own argument, so the shared instance is never
     * mutated.
     */
    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        RemoteConfigFetcher remoteConfigFetcher = new RemoteConfigFetcher(2, continuation);
        remoteConfigFetcher.sessionId = obj;
        return remoteConfigFetcher;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((RemoteConfigFetcher) create((String) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        StringBuilder sb = new StringBuilder("Error failing to fetch the remote configs: ");
        sb.append((String) this.sessionId);
        Log.e("SessionConfigFetcher", sb.toString());
        return Unit.INSTANCE;
    }
}
