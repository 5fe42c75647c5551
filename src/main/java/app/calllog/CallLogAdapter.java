package app.calllog;

import app.dialer.AppExecutors;
import app.dialer.CallLogEntry;
import dialer.DateItemHolder;

import app.contacts.ui.SortSpec;

import app.selection.ui.SelectionAdapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import widgets.ThemeColors;

import j0.p_2;
import j0.q0_2;
import j0.t_2;

import java.util.concurrent.locks.ReentrantLock;

import o.l_2;
import o.r_2;
import o.s_2;

import compat.AndroidCompat;

import zendevex.zendevex.R;

public final class CallLogAdapter extends SelectionAdapter {
    public AsyncLoader contactList;
    public long anchorDate;
    public SortSpec sortSpec;

    public CallLogAdapter() {}

    @Override
    public final int c() {
        AsyncLoader asyncLoader = this.contactList;
        // A null loader counts as an empty list.
        return asyncLoader != null ? asyncLoader.count : 0;
    }

    @Override
    public final long e(int position) {
        return this.contactList.get(position).getId();
    }

    @Override
    public final q0_2 l(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_item, parent, false);
        int rippleColor = ThemeColors.rippleColor;
        view.setBackground(AndroidCompat.createSelectableBackground());
        return new ContactViewHolder(view);
    }

    @Override
    public final Object getItemForId(long id) {
        AsyncLoader asyncLoader = this.contactList;
        Object found = null;
        if (asyncLoader == null) return found;
        r_2 itemList = asyncLoader.items;
        Object[] a = itemList.a;
        int b = itemList.b;
        for (int i = 0; i < b; i++) {
            Object contact = a[i];
            if (((CallLogEntry) contact).getId() == id) {
                found = contact;
                break;
            }
        }
        return (CallLogEntry) found;
    }

    @Override
    public final long getIdForItem(Object item) {
        return ((CallLogEntry) item).getId();
    }

    @Override
    public final Object getItemAt(int position) {
        return this.contactList.get(position);
    }

    @Override
    public final void onSelectionChanged(int position, boolean wasSelected) {
        // Position -1 means the selection changed without one known row, so the anchor is
        // recomputed from all selected entries.
        if (position == -1) {
            this.anchorDate = this.getEarliestSelectedDate();
            return;
        }
        int anyNumber = position;
        CallLogEntry contact = this.contactList.get(anyNumber);
        long anchorDate = this.anchorDate;
        if (anchorDate == 0L) {
            this.anchorDate = this.getEarliestSelectedDate();
            return;
        }
        // Selecting an older entry can only lower the anchor; deselecting an entry at or before
        // the anchor may raise it, so it is recomputed.
        if (wasSelected) {
            if (contact.getDate() < anchorDate) {
                this.anchorDate = contact.getDate();
                return;
            }
        } else if (contact.getDate() <= anchorDate) {
            this.anchorDate = this.getEarliestSelectedDate();
            return;
        }
    }

    /**
     * Returns the oldest date among selected entries, or 0 when nothing is selected.
     */
    public final long getEarliestSelectedDate() {
        l_2 selectedIds = this.selectedIds;
        long earliestDate = 0L;
        for (int i = selectedIds.i() - 1; i >= 0; --i) {
            CallLogEntry contact = (CallLogEntry) selectedIds.j(i);
            if (earliestDate == 0L || contact.getDate() <= earliestDate) {
                earliestDate = contact.getDate();
            }
        }
        return earliestDate;
    }

    public final void swapContactList(AsyncLoader asyncLoader, int viewportHeight) {
        AsyncLoader previousLoader = this.contactList;
        // Swapping in the same loader only refreshes items, with no diff and no reload.
        if (asyncLoader == previousLoader) {
            refreshItems();
            return;
        }
        if (previousLoader != null) {
            // The old loader's pending load is cancelled and it is detached so it can no longer
            // notify this adapter.
            AppExecutors.mainHandler.removeCallbacks(previousLoader.loadTask);
            previousLoader.adapter = null;
        }
        if (asyncLoader != null) {
            // A viewport taller than minSize raises it to height plus 6, so the first load fills
            // the screen with a small margin.
            if (viewportHeight > asyncLoader.minSize) asyncLoader.minSize = viewportHeight + 6;
            if (asyncLoader.needsLoad()) {
                ReentrantLock lock = asyncLoader.lock;
                lock.lock();
                try {
                    asyncLoader.loadUntil(null);
                } finally {
                    lock.unlock();
                }

                // count is copied from the loaded items after the lock is released, and c()
                // reports that count.
                asyncLoader.count = asyncLoader.items.b;
            }
        }
        // Keep loading until the earliest selected entry is in the new list
        if (previousLoader != null && selectedIds.i() > 0) {
            long anchorDate = this.anchorDate;
            if (anchorDate > 0L && asyncLoader != null) {
                DateItemHolder placeholder = new DateItemHolder(1, anchorDate);
                ReentrantLock lock2 = asyncLoader.lock;
                lock2.lock();
                try {
                    asyncLoader.loadUntil(placeholder);
                } finally {
                    lock2.unlock();
                }
                asyncLoader.count = asyncLoader.items.b;
            }
        }
        if (asyncLoader != null) {
            asyncLoader.adapter = this;
        }
        this.contactList = asyncLoader;
        onListChanged();
        // Between two real loaders the change is shown as a computed diff, and the spec's lists
        // are reset afterwards so it keeps no old items; otherwise the whole list is refreshed.
        if (previousLoader != null && asyncLoader != null) {
            SortSpec sortSpec = this.sortSpec;
            if (sortSpec == null) {
                sortSpec = new SortSpec();
                sortSpec.newItems = sortSpec.oldItems = s_2.b;
                sortSpec.enabled = true;
                this.sortSpec = sortSpec;
            }
            sortSpec.oldItems = previousLoader.items;
            sortSpec.newItems = asyncLoader.items;
            p_2 result = t_2.a(sortSpec, false);
            sortSpec.newItems = sortSpec.oldItems = s_2.b;
            result.a(this);
            return;
        }
        h();
    }
}
