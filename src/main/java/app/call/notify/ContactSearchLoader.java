/*
 * Loads phone-number matches for a typed query off the main thread and shows them through a
 * CallSummaryAdapter. SearchTextWatcher stores the query and asks for loads. loadInBackground
 * normalizes the query and searches the cursor, and onDispatched hands the result list to the
 * adapter and refreshes every row. An empty or unusable query yields an empty list without reading
 * the cursor.
 */
package app.call.notify;

import app.dialer.AccountUtils;
import app.dialer.AsyncLoaderViewModel;
import app.dialer.GuardedLiveData;
import app.dialer.KeyPressHandler;
import app.dialer.ObserverAdapter;

import android.database.Cursor;
import android.database.StaleDataException;
import android.os.CancellationSignal;
import android.os.OperationCanceledException;

import androidx.collection.ObjectList;
import androidx.collection.ObjectListKt;

public final class ContactSearchLoader extends AsyncLoaderViewModel {
    public final CallSummaryAdapter adapter;
    public final SearchTextWatcher textWatcher;
    /**
     * Assigned from outside this class. Until it is set, the watcher requests no loads, and a
     * started load ends as cancelled.
     */
    public Cursor cursor;
    public final ObserverAdapter changeObserver;
    public String query;
    public KeyPressHandler keyHandler;

    public ContactSearchLoader() {
        adapter = new CallSummaryAdapter();
        adapter.setHasStableIds(true);
        adapter.items = ObjectListKt.emptyObjectList();
        minInterval = 32L;
        textWatcher = new SearchTextWatcher(this);
        changeObserver = new ObserverAdapter(6, this);
    }

    @Override
    public void onDispatched(GuardedLiveData liveData) {
        ObjectList values = (ObjectList)liveData.getValue();
        // A null value becomes an empty list, so the adapter's items stay non-null for
        // getItemCount.
        if (values == null) values = ObjectListKt.emptyObjectList();
        adapter.items = values;
        adapter.notifyDataSetChanged();
    }

    @Override
    public Object loadInBackground(CancellationSignal signal) {
        ObjectList list;
        if (query == null || query.length() == 0) {
            list = ObjectListKt.emptyObjectList();
        } else {
            String number = AccountUtils.normalizeNumber(query);
            // A query that normalizes to an empty string gives no matches and does not touch the
            // cursor.
            if (number.length() == 0) {
                list = ObjectListKt.emptyObjectList();
            } else {
                Cursor data = cursor;
                // A missing or closed cursor, and an IllegalStateException or StaleDataException
                // while reading it, all surface as OperationCanceledException.
                if (data == null || data.isClosed())
                    throw new OperationCanceledException();
                try {
                    // Locks on the cursor object, so other code synchronizing on the same cursor
                    // cannot move its position during the scan.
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
