package registry;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Contact listeners; the counter moves on every contacts change, so a listener can tell whether
 * its contact changed since it was registered.
 */
public final class ListenerRegistry {
    public final int kind;
    public final AtomicInteger counter = new AtomicInteger();

    public ListenerRegistry(int kind) {
        this.kind = kind;
    }
}
