package app.contacts.ui;

import androidx.collection.ObjectList;
import androidx.collection.ObjectListKt;
import androidx.recyclerview.widget.DiffUtil;

import app.dialer.DiffableItem;

/**
 * Compares an old and a new list of DiffableItem items for DiffUtil: sameItemAs tells the same
 * item, sameContentsAs the same contents. Callers set both lists before the diff and reset them to
 * the empty list after it, so the callback keeps no items.
 */
public final class ItemDiffCallback extends DiffUtil.Callback {
    public ObjectList oldItems = ObjectListKt.emptyObjectList();
    public ObjectList newItems = ObjectListKt.emptyObjectList();
    public final int kind;
    public boolean enabled;

    public ItemDiffCallback() {
        this(0, false);
    }

    public ItemDiffCallback(int kind, boolean enabled) {
        this.kind = kind;
        this.enabled = enabled;
    }

    @Override
    public int getOldListSize() {
        return oldItems._size;
    }

    @Override
    public int getNewListSize() {
        return newItems._size;
    }

    @Override
    public boolean areItemsTheSame(int oldPosition, int newPosition) {
        return ((DiffableItem) oldItems.get(oldPosition)).sameItemAs(newItems.get(newPosition));
    }

    @Override
    public boolean areContentsTheSame(int oldPosition, int newPosition) {
        return ((DiffableItem) oldItems.get(oldPosition)).sameContentsAs(newItems.get(newPosition));
    }
}
