/*
 * Holds process-wide image caching state: a size-bounded BitmapCache, a weak-reference map and a
 * listener registry. The first time the class is initialized it registers an instance with the
 * application as ComponentCallbacks2, so memory-pressure callbacks shrink or empty that state. get
 * reads through the bitmap cache and can move an evicted entry back in while its weak reference is
 * still set. register stores a ChangeTracker for a ContactInfo listener under an integer key.
 */
package app.dialer;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

import zendevex.zendevex.MyApp;

import registry.ListenerRegistry;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class ImageCache implements ComponentCallbacks2 {
   /**
    * The size budget is one eighth of the VM's maximum heap (maxMemory >> 3).
    */
   public static final BitmapCache memoryCache = new BitmapCache(64, Runtime.getRuntime().maxMemory() >> 3);
   public static final ConcurrentHashMap weakRefs = new ConcurrentHashMap<>(12, 0.9F);
   public static final ListenerRegistry listeners = new ListenerRegistry(3);

   static {
      // Runs once during class initialization, after the static fields above are set;
      // MyApp.instance must already exist by then.
      ImageCache callbacks = new ImageCache();
      MyApp.instance.registerComponentCallbacks(callbacks);
   }

   public static ReadStamp get(String key) {
      BitmapCache cache = ImageCache.memoryCache;
      ConcurrentHashMap entries = cache.entries;
      ReadStamp entry = (ReadStamp) entries.get(key);
      AtomicLong hitCount = cache.hitCount;
      // A live hit bumps hitCount and refreshes the entry through touch.
      if (entry != null) {
         hitCount.incrementAndGet();
         entry.touch();
      } else {
         // an evicted entry that is still weakly reachable is moved back into the cache
         Reference reference = (WeakReference) cache.evicted.remove(key);
         if (reference != null) {
            entry = (ReadStamp) reference.get();
            if (entry != null) {
               // Size accounting follows the move: the revived entry's size is added, any entry it
               // displaced is subtracted, and the key leaves pendingKeys before the cache is
               // trimmed back to maxSize.
               ReadStamp replaced = (ReadStamp) entries.put(key, entry);
               cache.pendingKeys.remove(key);
               hitCount.incrementAndGet();
               entry.touch();
               AtomicLong currentSize = cache.currentSize;
               currentSize.addAndGet(cache.sizeOf(entry.value));
               if (replaced != null) {
                  currentSize.addAndGet(-cache.sizeOf(replaced.value));
               }

               cache.trimTo(cache.maxSize);
            }
         }
      }

      return entry;
   }

   public static void register(Integer key, ContactInfo listener) {
      ListenerRegistry registry = ImageCache.listeners;
      ChangeTracker entry = new ChangeTracker(registry, listener);
      // An existing tracker under the same key is overwritten; the returned previous value is not
      // used.
      ChangeTracker previous = registry.map.put(key, entry);
   }

   @Override
   public final void onConfigurationChanged(Configuration configuration) {
   }

   @Override
   public final void onLowMemory() {
   }

   @Override
   public final void onTrimMemory(int level) {
      ConcurrentHashMap refs = ImageCache.weakRefs;
      ListenerRegistry registry = ImageCache.listeners;
      BitmapCache cache = ImageCache.memoryCache;
      // With the platform levels, 80 and up (COMPLETE) and 15 (RUNNING_CRITICAL) empty the cache
      // and both maps. 40 to 79 (BACKGROUND, MODERATE) halve the cache, e.g. from 40 MB to 20 MB,
      // and clear both maps. 10 (RUNNING_LOW) halves the cache and drops only dead listeners. 20
      // (UI_HIDDEN) and 5 (RUNNING_MODERATE) change nothing.
      if (level >= TRIM_MEMORY_COMPLETE) {
         cache.trimTo(-1L);
         refs.clear();
         registry.map.clear();
      } else if (level >= TRIM_MEMORY_BACKGROUND) {
         cache.trimTo(cache.currentSize.get() >> 1);
         refs.clear();
         registry.map.clear();
      } else if (level < TRIM_MEMORY_UI_HIDDEN) {
         if (level >= TRIM_MEMORY_RUNNING_CRITICAL) {
            cache.trimTo(-1L);
            refs.clear();
            registry.map.clear();
         } else if (level >= TRIM_MEMORY_RUNNING_LOW) {
            cache.trimTo(cache.currentSize.get() >> 1);
            registry.clearDead();
         }
      }
   }
}
