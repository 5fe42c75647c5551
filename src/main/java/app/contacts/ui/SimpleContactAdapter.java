/*
 * Backs the flat picker list with an ObjectList of ContactInfo, using contact ids as item ids. An
 * entry typed as NewContactEntry with id -1 gets view type 4, a header layout and an
 * ItemClickHolder of type 0. Every other entry gets type 1 and a ContactViewHolder of type 0,
 * which binds from items and the optional filter. The id lookups serve the SelectionAdapter base,
 * which keeps selections keyed by these ids.
 */
package app.contacts.ui;

import app.dialer.ContactInfo;
import app.dialer.SearchResult;
import app.dialer.NewContactEntry;

import app.selection.ui.SelectionAdapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.collection.ObjectList;
import androidx.recyclerview.widget.RecyclerView;

import compat.AndroidCompat;

import zendevex.zendevex.R;

import app.selection.ui.SelectableViewHolder;

/**
 * A flat list of contacts; an id of -1 on a new-contact entry marks the header row.
 */
public final class SimpleContactAdapter extends SelectionAdapter {
    /**
     * No initial value is assigned here, so the list must be set before the RecyclerView asks for
     * the count.
     */
    public ObjectList items;
    /**
     * When non-null, ContactViewHolder takes each row's text from this result at the same position
     * and highlights the matched range.
     */
    public SearchResult filter;

    @Override
    public final int getItemCount() {
        return this.items._size;
    }

    @Override
    public final long getItemId(int position) {
        // The header entry reports id -1, so it shares the id space with real contacts.
        return ((ContactInfo) this.items.get(position)).id;
    }

    @Override
    public final int getItemViewType(int position) {
        ContactInfo contactInfo = (ContactInfo) this.items.get(position);
        // Both conditions are needed. Example: a NewContactEntry with id 5 still gets type 1, and
        // so does a plain contact with id -1.
        int viewType = 1;
        if (contactInfo.id == -1L && contactInfo instanceof NewContactEntry) {
            viewType = 4;
        }
        return viewType;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        SelectableViewHolder holder;
        if (viewType == 4) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_contact_header, parent, false);
            view.setBackground(AndroidCompat.selectableBackground());
            // Type 0 makes a click on the header open the new-contact screen instead of toggling
            // selection.
            holder = new ItemClickHolder(view, 0);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_contact, parent, false);
            view.setBackground(AndroidCompat.selectableBackground());
            // Type 0 makes the row bind from this adapter's items and filter and hand clicks to
            // the picker.
            holder = new ContactViewHolder(view, 0);
        }
        return holder;
    }

    /**
     * Linear scan returning the first entry with the id, or null when none has it; asking for -1
     * finds the header.
     */
    @Override
    public final Object getItemForId(long itemId) {
        ObjectList items = this.items;
        Object[] content = items.content;
        int size = items._size;
        int i = 0;
        while (i < size) {
            Object item = content[i];
            if (((ContactInfo) item).id != itemId) {
                ++i;
                continue;
            }

            return (ContactInfo) item;
        }

        return null;
    }

    @Override
    public final long getIdForItem(Object item) {
        return ((ContactInfo) item).id;
    }

    @Override
    public final Object getItemAt(int position) {
        return (ContactInfo) this.items.get(position);
    }
}
