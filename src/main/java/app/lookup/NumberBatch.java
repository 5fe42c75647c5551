package app.lookup;

import androidx.collection.MutableObjectList;

/**
 * Call-log numbers that still lack their formatted form, and that form: two lists kept in step,
 * written back to the call log by TaskRunner kind 3.
 */
public final class NumberBatch {
    public final MutableObjectList originalNumbers;
    public final MutableObjectList resolvedNumbers;

    /**
     * Both lists get the same capacity. Entry i of one belongs to entry i of the other.
     */
    public NumberBatch(int capacity) {
        originalNumbers = new MutableObjectList(capacity);
        resolvedNumbers = new MutableObjectList(capacity);
    }
}
