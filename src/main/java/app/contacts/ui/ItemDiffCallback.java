package app.contacts.ui;

import androidx.collection.ObjectList;
import androidx.collection.ObjectListKt;
import androidx.recyclerview.widget.DiffUtil;

import app.dialer.SelectionFilter;

/**
 * Compares an old and a new list of SelectionFilter items for DiffUtil: isChecked tells the same
 * item, isSelectable the same contents. Callers set both lists before the diff and reset them to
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
        return ((SelectionFilter) oldItems.get(oldPosition)).isChecked(newItems.get(newPosition));
    }

    @Override
    public boolean areContentsTheSame(int oldPosition, int newPosition) {
        return ((SelectionFilter) oldItems.get(oldPosition)).isSelectable(newItems.get(newPosition));
    }
}
