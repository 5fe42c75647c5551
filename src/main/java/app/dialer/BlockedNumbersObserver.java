/*
 * Asks the owning view model to reload on every change reported for the observed URI; callbacks
 * run on the handler passed to the constructor.
 */
package app.dialer;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

public final class BlockedNumbersObserver extends ContentObserver {
    public final BlockedNumbersFragment.BlockedNumbersViewModel owner;
    public BlockedNumbersObserver(BlockedNumbersFragment.BlockedNumbersViewModel viewModel, Handler handler) {
        super(handler);
        owner = viewModel;
    }
    @Override
    public final void onChange(boolean selfChange, Uri uri) {
        owner.requestLoad();
    }
}
