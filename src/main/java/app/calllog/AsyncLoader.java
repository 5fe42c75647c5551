package app.calllog;

import app.dialer.AppExecutors;
import app.dialer.CallLogEntry;
import app.dialer.LoadUntilDate;
import app.dialer.LoaderTask;
import app.lookup.NumberBatch;
import app.sessions.internal.TaggedTask;
import app.tasks.TaskRunner;

import android.database.Cursor;

import androidx.collection.MutableObjectList;

import java.util.concurrent.locks.ReentrantLock;

/**
 * The call log as a list read from its cursor a page at a time. Reads run under {@link #lock};
 * consecutive calls are grouped into one entry as CallLogEntry decides. {@link #count} is the
 * number of entries the adapter has been told about, which may lag behind {@link #items}.
 */
public final class AsyncLoader {
    public final Cursor cursor;
    public final ReentrantLock lock = new ReentrantLock();
    public final MutableObjectList items;
    public int count;
    /** loadUntil(null) reads until at least this many entries exist. */
    public int minSize = 30;
    /** loadUntil(null) also reads until the cursor has reached this row. */
    public int lastCount = -1;
    /** Posted on the main thread after a page was read: tells the adapter of the new rows. */
    public final LoaderTask loadTask = new LoaderTask(this, 1);
    public CallLogAdapter adapter;
    /** The last entry read, which the next row may be grouped into. */
    public CallLogEntry previous;
    /** When set, only the calls it matches (TaggedTask 5 or 6) are read into the list. */
    public TaggedTask match;

    public AsyncLoader(Cursor cursor) {
        this.cursor = cursor;
        // Initial capacity is capped at 64 whatever the cursor size; the list grows as rows are
        // read.
        this.items = new MutableObjectList(Math.min(cursor.getCount(), 64));
    }

    public final CallLogEntry getItem(int position) {
        return (CallLogEntry) items.get(position);
    }

    /** True while rows asked for by minSize or lastCount are still unread. */
    public final boolean needsLoad() {
        // A closed cursor means every row has been read, so nothing more is needed.
        return !cursor.isClosed() && (items._size < minSize || cursor.getPosition() < lastCount);
    }

    /**
     * Reads rows; the caller holds the lock. With null it reads until minSize and lastCount are
     * met, with a date until an entry at or before that date has been read. The cursor is closed
     * once its last row is read. Numbers that still need formatting are handed to TaskRunner 3.
     */
    public final void loadUntil(LoadUntilDate until) {
        if (cursor.isClosed()) {
            return;
        }
        // Collects the numbers met during this read only; a new batch is made per call.
        NumberBatch batch = new NumberBatch(8);
        while (until == null
                ? items._size < minSize || cursor.getPosition() < lastCount
                : previous == null || previous.getLatestDate() > until.date) {
            if (!cursor.moveToNext()) {
                // Closing on the last row makes needsLoad false and makes later calls return at
                // once.
                cursor.close();
                break;
            }
            CallLogEntry entry = new CallLogEntry(cursor, batch, previous);
            if (match != null && !match.matches(entry)) {
                // A skipped row leaves previous unchanged, so the next row can only be grouped
                // into an entry already in the list.
                continue;
            }
            // An entry with more than one id has taken in the previous one, the list's last item.
            if (entry.ids.length > 1) {
                // Replacing keeps the size the same; the previous entry is always the list's last
                // item here.
                items.set(items._size - 1, entry);
            } else {
                items.add(entry);
            }
            previous = entry;
        }
        // The formatting task is started only when this read collected numbers.
        if (batch.originalNumbers._size != 0) {
            AppExecutors.executor.execute(new TaskRunner(3, batch));
        }
    }
}
