/*
 * Base RecyclerView adapter that keeps a selection of item ids and reports changes to its host
 * fragment. Subclasses map positions, items and ids through the three abstract methods, with id -1
 * meaning an item cannot be selected. Bound holders are kept in boundHolders so selectAll and
 * clearSelection can restyle the cells on screen at once, while cells bound later read the state
 * themselves. Every bulk change calls onSelectionChanged with position -1 and then
 * notifySelectionChanged, which needs host to implement ListActionsListener; onDestroy drops the
 * host.
 */
package app.selection.ui;

import androidx.collection.LongSparseArray;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import app.dialer.ListActionsListener;

import java.util.ArrayDeque;
import java.util.Iterator;

/**
 * Adapter that tracks selected items by id in a LongSparseArray and keeps the bound holders so their
 * views can be restyled in bulk.
 */
public abstract class SelectionAdapter extends RecyclerView.Adapter implements DefaultLifecycleObserver
{
    /**
     * Holders currently bound, in bind order, with an initial capacity hint of 27.
     */
    public final ArrayDeque boundHolders;
    public Fragment host;
    /**
     * Maps each selected id, as given by getIdForItem, to its item.
     */
    public final LongSparseArray selectedIds;
    /**
     * When false, long presses are not consumed and never start a selection.
     */
    public boolean longPressEnabled;
    
    public SelectionAdapter() {
        this.longPressEnabled = true;
        this.boundHolders = new ArrayDeque(27);
        this.selectedIds = new LongSparseArray();
    }
    
    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        final SelectableViewHolder selectableViewHolder = (SelectableViewHolder)viewHolder;
        // A holder may be rebound without being recycled, so this check keeps it in the deque only
        // once.
        if (!this.boundHolders.contains(selectableViewHolder)) {
            this.boundHolders.add(selectableViewHolder);
        }
        selectableViewHolder.bindAdapter(this);
        selectableViewHolder.bind(position);
    }
    
    @Override
    public final void onViewRecycled(final RecyclerView.ViewHolder viewHolder) {
        final SelectableViewHolder selectableViewHolder = (SelectableViewHolder)viewHolder;
        selectableViewHolder.clearAdapter();
        this.boundHolders.remove(selectableViewHolder);
    }
    
    public abstract long getIdForItem(final Object item);
    
    public abstract Object getItemAt(final int position);
    
    public abstract Object getItemForId(final long id);
    
    public void notifySelectionChanged() {
        if (this.host == null) {
            return;
        }
        ((ListActionsListener)this.host).onSelectionUpdated();
    }
    
    public void onSelectionChanged(final int position, final boolean selected) {
    }
    
    public final void pruneSelection() {
        final LongSparseArray selectedIds = this.selectedIds;
        // Walks from the last index down, so removing at i leaves the keys still to visit in
        // place.
        int i = selectedIds.size() - 1;
        while (i >= 0) {
            final long id = selectedIds.keyAt(i);
            final Object item = this.getItemForId(id);
            if (item != null) {
                // Replaces the stored item with the current one for that id.
                selectedIds.put(id, item);
            }
            else {
                // Items that no longer exist are marked as deleted in place
                selectedIds.removeAt(i);
            }
            --i;
        }
        // Position -1 marks a change not tied to one cell.
        this.onSelectionChanged(-1, false);
        this.notifySelectionChanged();
    }
    
    public final void selectAll() {
        int count = this.getItemCount();
        if (count == 0) {
            return;
        }
        boolean added = false;
        final LongSparseArray selectedIds = this.selectedIds;
        // Positions are visited from last to first; with five items, two of them already selected
        // and one with id -1, two ids are added.
        while (count > 0) {
            --count;
            final Object item = this.getItemAt(count);
            final long id = this.getIdForItem(item);
            if (id == -1L) {
                continue;
            }
            final Object existing = selectedIds.get(id);
            if (existing == null) {
                selectedIds.put(id, item);
                added = true;
            }
        }
        // Nothing new was added, so no cell changes and no listener is told.
        if (!added) {
            return;
        }
        // Only holders on screen are restyled, and not those of unselectable items; others pick
        // the state up when bound.
        for (final Object holder : this.boundHolders) {
            final Object item = ((SelectableViewHolder)holder).getItem();
            if (item != null && this.getIdForItem(item) != -1L) {
                ((RecyclerView.ViewHolder)holder).itemView.setSelected(true);
            }
        }
        // selectedIds is non-empty here because at least one id was added, so this passes true.
        this.onSelectionChanged(-1, !selectedIds.isEmpty());
        this.notifySelectionChanged();
    }
    
    /**
     * Empties the selection, skipping all work when already empty.
     */
    public final void clearSelection() {
        final LongSparseArray selectedIds = this.selectedIds;
        if (selectedIds.isEmpty()) {
            return;
        }
        // Every bound cell is unmarked; cells bound later read the empty set themselves.
        final Iterator iterator = this.boundHolders.iterator();
        while (iterator.hasNext()) {
            ((RecyclerView.ViewHolder)iterator.next()).itemView.setSelected(false);
        }
        selectedIds.clear();
        this.onSelectionChanged(-1, false);
        this.notifySelectionChanged();
    }
    
    @Override
    public final void onCreate(LifecycleOwner owner) {
    }
    
    @Override
    public final void onDestroy(LifecycleOwner owner) {
        // Drops the fragment reference so later selection changes notify nobody.
        this.host = null;
    }
    
    @Override
    public final void onStop(LifecycleOwner owner) {
    }
    
    @Override
    public final void onPause(LifecycleOwner owner) {
    }
    
    @Override
    public final void onResume(LifecycleOwner owner) {
    }
    
    @Override
    public final void onStart(LifecycleOwner owner) {
    }
}
