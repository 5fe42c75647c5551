/*
 * Turns a content change into cache invalidation chosen by the kind fixed at construction; most
 * caches are invalidated by incrementing generation counters rather than removing entries, while
 * image weak references are cleared outright.
 */
package app.dialer;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import scheduling.ClearListTask;


public final class ContactChangeObserver
extends ContentObserver
{
	// 0 invalidates the contacts cache, any other value the image and call log caches
	public final int kind;
	
	public ContactChangeObserver(Handler handler, int kind)	
	{
		super(handler);
		this.kind = kind;
	}

	@Override
	public final void onChange(boolean selfChange, Uri uri)
	{
		switch(kind)
		{
		case 0:
			ContactsCacheHolder.cache.generation.incrementAndGet();
			break;
		default:
			ContactsVersion.version.incrementAndGet();
			ImageCache.memoryCache.generation.incrementAndGet();
			ImageCache.weakRefs.clear();
			ImageCache.listeners.counter.incrementAndGet();
			// Clearing is queued on the executor only when the call-log cache holds entries.
			if (!CallLogReader.cache.isEmpty())
				AppExecutors.executor.execute(new ClearListTask(1));
		}
	}
}
