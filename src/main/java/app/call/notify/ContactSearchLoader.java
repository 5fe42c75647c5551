package app.call.notify;

import app.dialer.AccountUtils;
import app.dialer.AsyncLoaderViewModel;
import app.dialer.GuardedLiveData;
import app.dialer.LoadJob;
import app.dialer.ObserverAdapter;

import android.database.Cursor;
import android.database.StaleDataException;
import android.os.CancellationSignal;
import android.os.OperationCanceledException;

/**
 * Filters the phone-contacts cursor against the current query in the background and feeds the
 * results to the summary adapter.
 */
public final class ContactSearchLoader extends AsyncLoaderViewModel {
    public final CallSummaryAdapter adapter;
    public final SearchTextWatcher textWatcher;
    public Cursor cursor;
    public LoadJob pendingLoad;
    public final ObserverAdapter changeObserver;
    public String query;

    public ContactSearchLoader() {
        adapter = new CallSummaryAdapter();
        adapter.p();
        adapter.items = o.s_2.b;
        // Loads are spaced at least 32 ms apart, so fast typing does not start a search on every
        // key.
        minInterval = 32L;
        textWatcher = new SearchTextWatcher(this);
        changeObserver = new ObserverAdapter(6, this);
    }

    @Override
    public void onDispatched(GuardedLiveData liveData) {
        o.r_2 values = (o.r_2)liveData.d();
        // A null result is shown as the empty list, so the adapter never holds null items.
        if (values == null) values = o.s_2.b;
        adapter.items = values;
        adapter.h();
    }

    @Override
    public Object loadInBackground(CancellationSignal signal) {
        o.r_2 list;
        if (query == null || query.length() == 0) {
            list = o.s_2.b;
        } else {
            String number = AccountUtils.normalizeQuery(query);
            if (number.length() == 0) {
                list = o.s_2.b;
            } else {
                Cursor data = cursor;
                // A missing or closed cursor cancels the load instead of returning an empty
                // result.
                if (data == null || data.isClosed())
                    throw new OperationCanceledException();
                try {
                    // The cursor is locked while it is scanned, because the same cursor can be
                    // used from other threads.
                    synchronized (data) {
                        list = AccountUtils.findMatches(data, number, signal);
                    }
                } catch (IllegalStateException | StaleDataException ex) {
                    throw new OperationCanceledException();
                }
            }
        }
        return list;
    }
}
