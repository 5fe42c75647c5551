package app.dialer;

import androidx.collection.MutableLongList;
import androidx.collection.MutableObjectList;

/**
 * Collects results with a score; build returns them by ascending score, equal scores in the order
 * they were added.
 */
public final class ResultBuilder {
    /** Score in the high half, index into items in the low half. */
    public final MutableLongList keys;
    public final MutableObjectList items;

    public ResultBuilder(int capacity) {
        keys = new MutableLongList(capacity);
        items = new MutableObjectList(capacity);
    }

    public void add(int score, Object item) {
        // E.g. score 3 for the fifth item gives (3 << 32) | 4. Sorting the longs orders by score,
        // then by insertion index, which keeps build stable.
        keys.add(((long) score << 32) | items._size);
        items.add(item);
    }

    public MutableObjectList build() {
        keys.sort();
        MutableObjectList result = new MutableObjectList(items._size);
        for (int i = 0; i < keys._size; i++) {
            // The int cast keeps the low 32 bits, the index.
            result.add(items.get((int) keys.get(i)));
        }
        return result;
    }
}
