/*
 * Forwards each content change to its loader as a load request, delivered on the handler given to
 * the ContentObserver constructor.
 */
package app.dialer;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

public final class LoaderObserver
extends ContentObserver 
{
	public final MimetypeFragment.MimetypeLoader loader;
	
	public LoaderObserver(MimetypeFragment.MimetypeLoader loader, Handler handler)
	{
		super(handler);
		this.loader = loader;
	}

@Override
public final void onChange(boolean selfChange, Uri uri)
{
	loader.requestLoad();
}

}
