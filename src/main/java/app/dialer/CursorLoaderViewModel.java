package app.dialer;

import android.database.ContentObserver;
import android.database.Cursor;
import android.os.CancellationSignal;
import android.os.Handler;

/**
 * Loader that publishes the Cursor of queryCursor. A cursor that is replaced, superseded or still
 * held when the model is cleared is closed; a change in the rows behind a cursor loads again.
 */
public abstract class CursorLoaderViewModel extends AsyncLoaderViewModel {
    /**
     * One observer per model, registered on each new cursor in loadInBackground.
     */
    public final ContentObserver changeObserver = new CursorChangeObserver(this, handler);

    public abstract Cursor queryCursor(CancellationSignal signal);

    @Override
    public Object loadInBackground(CancellationSignal signal) {
        Cursor cursor = queryCursor(signal);
        if (cursor != null) {
            // Fills the cursor window here, off the main thread.
            cursor.getCount();
            // Registered after the fill, so only later changes to these rows trigger a reload.
            cursor.registerContentObserver(changeObserver);
        }
        return cursor;
    }

    @Override
    public void deliverResult(Object data) {
        if (data != null) {
            ((Cursor) data).close();
        }
    }

    /** Reloads the model when the rows of its cursor change. */
    public static final class CursorChangeObserver extends ContentObserver {
        public final CursorLoaderViewModel model;

        public CursorChangeObserver(CursorLoaderViewModel model, Handler handler) {
            super(handler);
            this.model = model;
        }

        @Override
        public void onChange(boolean selfChange) {
            // Runs on the given handler's thread; selfChange does not matter.
            model.requestLoad();
        }
    }
}
