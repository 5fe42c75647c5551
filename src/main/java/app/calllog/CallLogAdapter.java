/*
 * Shows a paged call log in a RecyclerView and lets the user select rows, keyed by each entry's
 * first id. Row count and items come from the current AsyncLoader, and ContactViewHolder draws
 * each row. The adapter tracks anchorDate, the latest-call date of the earliest selected entry.
 * swapLoader uses it to load the new loader far enough before it prunes the selection and diffs
 * the old item list against the new one. A replaced loader has its pending load task cancelled on
 * the main handler and its adapter reference cleared.
 */
package app.calllog;

import app.dialer.AppExecutors;
import app.dialer.CallLogEntry;
import app.dialer.LoadUntilDate;

import app.contacts.ui.ItemDiffCallback;

import app.selection.ui.SelectionAdapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.dialer.ThemeColors;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import java.util.concurrent.locks.ReentrantLock;

import androidx.collection.LongSparseArray;
import androidx.collection.MutableObjectList;
import androidx.collection.ObjectListKt;

import compat.AndroidCompat;

import zendevex.zendevex.R;

public final class CallLogAdapter extends SelectionAdapter {
    /**
     * Null until the first swapLoader call; every accessor that reads it unguarded expects a
     * loader to be present.
     */
    public AsyncLoader loader;
    /**
     * Zero means no anchor yet; otherwise it is the smallest latest-call date among the selected
     * entries.
     */
    public long anchorDate;
    /**
     * The DiffUtil callback, created once on the first real swap and reused after that; it only
     * holds item lists during a diff.
     */
    public ItemDiffCallback sortSpec;

    public CallLogAdapter() {}

    @Override
    public final int getItemCount() {
        // Reports the count field rather than the live item list size, so rows appear only after
        // swapLoader copies the size in. With no loader the list is empty.
        AsyncLoader loader = this.loader;
        return loader != null ? loader.count : 0;
    }

    @Override
    public final long getItemId(int position) {
        // Stable ids are the entry's first id, matching the keys used in selectedIds and by
        // getItemForId.
        return this.loader.getItem(position).getFirstId();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot leaves attaching to RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_item, parent, false);
        int rippleColor = ThemeColors.rippleColor;
        view.setBackground(AndroidCompat.selectableBackground());
        return new ContactViewHolder(view);
    }

    @Override
    public final Object getItemForId(long id) {
        AsyncLoader loader = this.loader;
        Object found = null;
        if (loader == null) return found;
        // This is a linear scan over only the entries loaded so far. An id whose entry is not
        // loaded yet gives null, and so does a missing loader.
        MutableObjectList itemList = loader.items;
        Object[] content = itemList.content;
        // Only the first _size slots of the backing array hold items, so the loop stops there and
        // not at content.length.
        int size = itemList._size;
        for (int i = 0; i < size; i++) {
            Object entry = content[i];
            if (((CallLogEntry) entry).getFirstId() == id) {
                found = entry;
                break;
            }
        }
        return (CallLogEntry) found;
    }

    @Override
    public final long getIdForItem(Object item) {
        return ((CallLogEntry) item).getFirstId();
    }

    @Override
    public final Object getItemAt(int position) {
        return this.loader.getItem(position);
    }

    @Override
    public final void onSelectionChanged(int position, boolean wasSelected) {
        // A position of -1 names no single entry, so the anchor is recomputed from the whole
        // selection.
        if (position == -1) {
            this.anchorDate = this.getEarliestSelectedDate();
            return;
        }
        CallLogEntry entry = this.loader.getItem(position);
        long anchorDate = this.anchorDate;
        // With no anchor yet, the whole selection is scanned once to set one.
        if (anchorDate == 0L) {
            this.anchorDate = this.getEarliestSelectedDate();
            return;
        }
        // Selecting an entry can only move the anchor earlier. With an anchor of 1000, selecting
        // an entry dated 900 sets it to 900, and one dated 1100 leaves it alone. Deselecting an
        // entry dated 900 or earlier forces a rescan, because it may have been the anchor.
        // Deselecting one dated 1200 cannot change the minimum.
        if (wasSelected) {
            if (entry.getLatestDate() < anchorDate) {
                this.anchorDate = entry.getLatestDate();
                return;
            }
        } else if (entry.getLatestDate() <= anchorDate) {
            this.anchorDate = this.getEarliestSelectedDate();
            return;
        }
    }

    /**
     * Returns the smallest latest-call date among the selected entries, or 0 when nothing is
     * selected. For dates 500, 300 and 700 the result is 300.
     */
    public final long getEarliestSelectedDate() {
        LongSparseArray selectedIds = this.selectedIds;
        long earliestDate = 0L;
        for (int i = selectedIds.size() - 1; i >= 0; --i) {
            CallLogEntry entry = (CallLogEntry) selectedIds.valueAt(i);
            if (earliestDate == 0L || entry.getLatestDate() <= earliestDate) {
                earliestDate = entry.getLatestDate();
            }
        }
        return earliestDate;
    }

    public final void swapLoader(AsyncLoader newLoader, int viewportHeight) {
        AsyncLoader previousLoader = this.loader;
        // Handing in the loader already in use only redraws and skips the detach, load and diff
        // steps.
        if (newLoader == previousLoader) {
            notifyDataSetChanged();
            return;
        }
        if (previousLoader != null) {
            AppExecutors.mainHandler.removeCallbacks(previousLoader.loadTask);
            previousLoader.adapter = null;
        }
        if (newLoader != null) {
            // The loader must hold more than a screenful. With viewportHeight 800 and minSize 500,
            // minSize becomes 806. With viewportHeight 400 it stays 500.
            if (viewportHeight > newLoader.minSize) newLoader.minSize = viewportHeight + 6;
            if (newLoader.needsLoad()) {
                ReentrantLock lock = newLoader.lock;
                lock.lock();
                try {
                    // loadUntil runs while the loader's lock is held, and count is refreshed from
                    // items only after the first load.
                    newLoader.loadUntil(null);
                } finally {
                    lock.unlock();
                }

                // count is copied from the loaded items after the lock is released, and getItemCount()
                // reports that count.
                newLoader.count = newLoader.items._size;
            }
        }
        // Keep loading until the earliest selected entry is in the new list
        if (previousLoader != null && selectedIds.size() > 0) {
            long anchorDate = this.anchorDate;
            if (anchorDate > 0L && newLoader != null) {
                LoadUntilDate placeholder = new LoadUntilDate(1, anchorDate);
                ReentrantLock lock = newLoader.lock;
                lock.lock();
                try {
                    newLoader.loadUntil(placeholder);
                } finally {
                    lock.unlock();
                }
                newLoader.count = newLoader.items._size;
            }
        }
        if (newLoader != null) {
            newLoader.adapter = this;
        }
        this.loader = newLoader;
        // pruneSelection runs only after this.loader points at the new loader, so it works against
        // the newly loaded items.
        pruneSelection();
        // A diff needs both old and new lists; otherwise the whole list is redrawn.
        if (previousLoader != null && newLoader != null) {
            ItemDiffCallback sortSpec = this.sortSpec;
            if (sortSpec == null) {
                sortSpec = new ItemDiffCallback();
                sortSpec.newItems = sortSpec.oldItems = ObjectListKt.emptyObjectList();
                sortSpec.enabled = true;
                this.sortSpec = sortSpec;
            }
            sortSpec.oldItems = previousLoader.items;
            sortSpec.newItems = newLoader.items;
            // Moves are not detected, so a reordered entry shows up as a removal plus an
            // insertion.
            DiffUtil.DiffResult result = DiffUtil.calculateDiff(sortSpec, false);
            // The callback's lists are reset to empty right after the diff, so the reused sortSpec
            // keeps no reference to either loader's items.
            sortSpec.newItems = sortSpec.oldItems = ObjectListKt.emptyObjectList();
            result.dispatchUpdatesTo(this);
            return;
        }
        notifyDataSetChanged();
    }

    /**
     * Runs once the whole log has been read (call-log menu 8): the new rows are shown, then every
     * row is selected.
     */
    public final void refresh() {
        AsyncLoader loader = this.loader;
        if (loader != null) {
            // The load task runs synchronously here, on the calling thread, instead of waiting for
            // a handler post.
            loader.loadTask.run();
        }
        selectAll();
    }
}
