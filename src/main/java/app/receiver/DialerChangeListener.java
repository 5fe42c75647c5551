package app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.dialer.AppExecutors;
import app.dialer.DefaultDialerTask;
import app.dialer.DefaultDialerViewModel;

/**
 * Kind 1: when the default dialer changes, the view model's checks are started again, so the next
 * reads give the new state.
 */
public final class DialerChangeListener extends BroadcastReceiver {
    public final int kind;
    public final Object target;

    public DialerChangeListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        DefaultDialerViewModel model = (DefaultDialerViewModel) target;
        // The dialer check restarts only if it was started before. The default-dialer check always
        // restarts.
        if (model.dialerCheckFuture != null) {
            model.dialerCheckFuture = AppExecutors.executor.submit(new DefaultDialerTask(0));
        }
        // Replacing the future makes later reads wait for the fresh result.
        model.defaultDialerFuture = AppExecutors.executor.submit(new DefaultDialerTask(1));
    }
}
