package app.dialer;

import android.os.Handler;
import android.provider.ContactsContract;

import zendevex.zendevex.MyApp;
import reporting.ErrorReporter;

public abstract class ContactsCacheHolder
{
	/**
	 * Registering the observer happens once, when this class is first loaded.
	 */
	public static final SizeLimitedCache cache = new SizeLimitedCache(64, 64L);
	
	static
	{
		Handler mh = AppExecutors.mainHandler;
	 	final ContactChangeObserver cob1 = new ContactChangeObserver(mh, 0);
		// kind 1 drops the image and call-log caches and bumps ContactsVersion
		final ContactChangeObserver cob2 = new ContactChangeObserver(mh, 1);
		// A failed registration is reported rather than thrown, so the cache still works, just
		// without change invalidation.
		try {
	MyApp.instance.getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, 
			true, cob1);
	MyApp.instance.getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI,
			true, cob2);
		}
		catch (Exception re)
		{
    		ErrorReporter.getInstance().report(re);
		}
	}
	
}
