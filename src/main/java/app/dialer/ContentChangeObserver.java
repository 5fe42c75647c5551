/*
 * Asks its GroupsViewModel to reload on every content change, ignoring the Uri and selfChange. The
 * Handler given to the superclass picks the thread that onChange runs on.
 */
package app.dialer;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

public final class ContentChangeObserver extends ContentObserver {
    public final GroupsFragment.GroupsViewModel owner;

    public ContentChangeObserver(GroupsFragment.GroupsViewModel viewModel, Handler handler) {
        super(handler);

        owner = viewModel;
    }

    @Override
    public final void onChange(boolean selfChange, Uri uri) {
        owner.requestLoad();
    }

}
