package sessions;

import android.util.Log;

/**
 * Suspending block with two arguments that only logs a failed remote-config fetch for one session
 * id.
 */
public final class RemoteConfigFetcher extends o2.g implements u2.p_2 {
    public Object sessionId;

    public RemoteConfigFetcher(int arity, m2.e continuation) {
        super(arity, continuation);
    }

    /**
     * Each invocation gets a fresh copy bound to its own argument, so the shared instance is never
     * mutated.
     */
    @Override
    public final m2.e b(Object obj, m2.e continuation) {
        RemoteConfigFetcher remoteConfigFetcher = new RemoteConfigFetcher(2, continuation);
        remoteConfigFetcher.sessionId = obj;
        return remoteConfigFetcher;
    }

    @Override
    public final Object d(Object obj, Object obj2) {
        return ((RemoteConfigFetcher) b((String) obj, (m2.e) obj2)).m(j2.i_2.a);
    }

    @Override
    public final Object m(Object obj) {
        v0.F_2.N(obj);
        StringBuilder sb = new StringBuilder("Error failing to fetch the remote configs: ");
        sb.append((String) this.sessionId);
        Log.e("SessionConfigFetcher", sb.toString());
        return j2.i_2.a;
    }
}
