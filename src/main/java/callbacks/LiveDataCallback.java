package callbacks;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Observer function that ignores the values (kind 1): observing alone keeps a loader's data active.
 */
public final class LiveDataCallback implements Function1 {
    public final int kind;

    public LiveDataCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke(Object value) {
        return Unit.INSTANCE;
    }
}
