/*
 * Holds the shared contacts cache; class initialization registers observers of kinds 0 and 1 on
 * the contacts URI and its descendants, delivering callbacks on the main handler.
 */
package app.dialer;

import android.os.Handler;
import android.provider.ContactsContract;

import zendevex.zendevex.MyApp;
import reporting.ErrorReporter;

public abstract class ContactsCacheHolder
{
	public static final SizeLimitedCache cache = new SizeLimitedCache(64, 64L);
	
	static
	{
		Handler handler = AppExecutors.mainHandler;
	 	final ContactChangeObserver contactsCacheObserver = new ContactChangeObserver(handler, 0);
		// kind 1 drops the image and call-log caches and bumps ContactsVersion
		final ContactChangeObserver imageCacheObserver = new ContactChangeObserver(handler, 1);
		// A failed registration is reported, not thrown, so initialization still completes and the
		// cache works without change notifications.
		try {
	MyApp.instance.getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, 
			true, contactsCacheObserver);
	MyApp.instance.getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI,
			true, imageCacheObserver);
		}
		catch (Exception e)
		{
    		ErrorReporter.getInstance().report(e);
		}
	}
	
}
