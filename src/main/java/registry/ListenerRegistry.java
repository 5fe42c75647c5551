package registry;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import app.dialer.ChangeTracker;

/**
 * Contact listeners; the counter moves on every contacts change, so a listener can tell whether
 * its contact changed since it was registered.
 */
public final class ListenerRegistry {
    public final int kind;
    /**
     * Both the counter and the map are thread-safe types, so registering and clearing need no
     * lock.
     */
    public final AtomicInteger counter = new AtomicInteger();
    /**
     * Registered contacts by key, each with the counter value it was registered at.
     */
    public final ConcurrentHashMap<Integer, ChangeTracker> map = new ConcurrentHashMap<>();

    public ListenerRegistry(int kind) {
        this.kind = kind;
    }

    /**
     * Drops the entries whose contact changed since they were registered.
     */
    public void clearDead() {
        // removeIf on values() removes the map entries themselves. On a ConcurrentHashMap it does
        // not throw when other threads change the map.
        map.values().removeIf(ChangeTracker::hasChanged);
    }
}
