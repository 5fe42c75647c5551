package app.dialer;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Cache whose entries are charged by sizeOf against a size limit. A bump of the generation makes
 * every entry read before it stale; the clock orders entries by their last access.
 */
public class SizeLimitedCache {
    public final ConcurrentHashMap entries;
    public final long maxSize;
    public final AtomicInteger generation = new AtomicInteger();
    public final AtomicLong clock = new AtomicLong();

    public SizeLimitedCache(int initialCapacity, long capacityLimit) {
        this.entries = new ConcurrentHashMap(initialCapacity);
        this.maxSize = capacityLimit;
    }

    /**
     * Each entry counts as one unless a subclass weighs its values.
     */
    public long sizeOf(Object value) {
        return 1;
    }
}
