package app.dialer;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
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
    public final AtomicLong hitCount = new AtomicLong();
    public final AtomicLong currentSize = new AtomicLong();
    /**
     * Entries dropped by trimTo, held weakly so that a read can take one back while it lives.
     */
    public final ConcurrentHashMap evicted = new ConcurrentHashMap();
    /**
     * Keys of the evicted entries, oldest first.
     */
    public final ConcurrentLinkedQueue pendingKeys = new ConcurrentLinkedQueue();

    /**
     * maxSize is in sizeOf units; with the default sizeOf it is an entry count.
     */
    public SizeLimitedCache(int initialCapacity, long maxSize) {
        this.entries = new ConcurrentHashMap(initialCapacity);
        this.maxSize = maxSize;
    }

    /**
     * Each entry counts as one unless a subclass weighs its values.
     */
    public long sizeOf(Object value) {
        return 1;
    }

    /**
     * Returns the cached value for key, or loads it, stores it and trims the cache to its limit. A
     * stale entry is loaded again; a null value is cached like any other.
     */
    public Object getOrLoad(Object key, Callable loader) {
        // The clock moves on every read, hit or miss.
        clock.incrementAndGet();
        ReadStamp entry = (ReadStamp) entries.get(key);
        if (entry != null && !entry.isStale()) {
            hitCount.incrementAndGet();
            entry.touch();
            return entry.value;
        }
        Object value;
        try {
            // A loader exception is rethrown wrapped in a RuntimeException, and nothing is stored.
            value = loader.call();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // The new value is charged and any replaced value refunded, so currentSize matches the map
        // after a reload.
        ReadStamp replaced = (ReadStamp) entries.put(key, new ReadStamp(this, value));
        currentSize.addAndGet(sizeOf(value));
        if (replaced != null) {
            currentSize.addAndGet(-sizeOf(replaced.value));
        }
        // Trimming runs after every load, never on a hit.
        trimTo(maxSize);
        return value;
    }

    /**
     * Evicts the least recently read entries (the fewest hits first on a tie) until the size is
     * within limit; -1 empties the cache.
     */
    public void trimTo(long limit) {
        // Each pass scans every entry for one victim. The loop ends on an empty map even if
        // currentSize is still above limit.
        while (currentSize.get() > limit && !entries.isEmpty()) {
            Object oldestKey = null;
            ReadStamp oldest = null;
            for (Object item : entries.entrySet()) {
                Map.Entry entry = (Map.Entry) item;
                ReadStamp stamp = (ReadStamp) entry.getValue();
                if (oldest == null || stamp.lastAccess < oldest.lastAccess
                        || (stamp.lastAccess == oldest.lastAccess && stamp.hits.get() < oldest.hits.get())) {
                    oldest = stamp;
                    oldestKey = entry.getKey();
                }
            }
            // Removes only if the key still maps to the chosen stamp. If another thread replaced
            // it meanwhile, nothing is refunded and the scan repeats.
            if (entries.remove(oldestKey, oldest)) {
                currentSize.addAndGet(-sizeOf(oldest.value));
                evicted.put(oldestKey, new WeakReference(oldest));
                pendingKeys.add(oldestKey);
            }
        }
        // forget the evicted entries that the garbage collector has taken
        for (Iterator it = pendingKeys.iterator(); it.hasNext(); ) {
            Object key = it.next();
            Reference ref = (Reference) evicted.get(key);
            if (ref == null || ref.get() == null) {
                evicted.remove(key);
                it.remove();
            }
        }
    }
}
