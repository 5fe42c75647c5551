package app.dialer;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

/**
 * Any change to the observed contacts URI asks the owning loader for a new load.
 */
public final class ContactsObserver extends ContentObserver {
    public final AsyncLoaderViewModel loader;
    public final int kind;

    public ContactsObserver(AsyncLoaderViewModel loader, Handler handler, int kind) {
        super(handler);
        this.loader = loader;
        this.kind = kind;
    }

    @Override
    public final void onChange(boolean selfChange, Uri uri) {
        // Any change reloads everything; neither selfChange nor the URI is looked at.
        loader.requestLoad();
    }
}
