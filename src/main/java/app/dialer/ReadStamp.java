/*
 * Wraps a value stored in a SizeLimitedCache with the cache's generation and clock reading taken
 * at creation. touch refreshes the access time and counts a hit, and isStale reports true once the
 * cache's generation has moved on.
 */
package app.dialer;

import java.util.concurrent.atomic.AtomicInteger;

public final class ReadStamp {
    public int generation;
    public long lastAccess;
    /**
     * The cached value (a bitmap in the image cache).
     */
    public final Object value;
    public final AtomicInteger hits;
    public final SizeLimitedCache cache;

    public ReadStamp(SizeLimitedCache cache, Object value) {
        this.cache = cache;
        this.generation = cache.generation.get();
        this.value = value;
        this.hits = new AtomicInteger(0);
        this.lastAccess = cache.clock.get();
    }

    public final void touch() {
        this.lastAccess = this.cache.clock.get();
        this.hits.incrementAndGet();
    }

    public final boolean isStale() {
        return this.generation != this.cache.generation.get();
    }
}
