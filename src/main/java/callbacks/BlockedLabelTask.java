package callbacks;

import android.os.CancellationSignal;

import androidx.collection.ObjectList;

import app.dialer.AccountUtils;
import app.dialer.BlockedNumber;

/**
 * Kind 6: works out the shown label of each loaded blocked number in the background, so the rows
 * bind without formatting; stops when the load is cancelled.
 */
public final class BlockedLabelTask implements Runnable {
    public final int kind;
    public final ObjectList items;
    public final CancellationSignal signal;

    public BlockedLabelTask(int kind, ObjectList items, CancellationSignal signal) {
        this.kind = kind;
        this.items = items;
        this.signal = signal;
    }

    @Override
    public void run() {
        // The cancel check runs before each item, so a cancelled load stops at the next row;
        // labels already set stay set.
        for (int i = 0; i < items._size && !signal.isCanceled(); i++) {
            BlockedNumber blocked = (BlockedNumber) items.get(i);
            // A label that is already set is kept; only missing ones are formatted.
            if (blocked.label == null) {
                blocked.label = AccountUtils.formatNumber(blocked.number);
            }
        }
    }
}
