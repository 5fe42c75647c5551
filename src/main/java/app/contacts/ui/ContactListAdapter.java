/*
 * Feeds a RecyclerView from an ObjectList of ContactInfo, using each contact's id as its stable
 * id. Rows are type 1 (a ContactViewHolder row) unless the entry is a ContactSection with id -1,
 * which becomes type 2: a nested ContactRecyclerView held by an ItemClickHolder. setContacts is
 * the entry point for new data. It publishes the leading section to headerSection, swaps the list,
 * prunes the selection and dispatches either a diff or a full refresh. Selection changes are
 * forwarded to the bound ItemClickHolder, kept in holder, so the nested list can resync its own
 * state.
 */
package app.contacts.ui;

import app.dialer.ContactInfo;
import app.dialer.ContactSection;

import app.selection.ui.ContactRecyclerView;
import app.selection.ui.SelectionAdapter;
import app.selection.ui.SelectableViewHolder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.collection.ObjectList;
import androidx.collection.ObjectListKt;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import compat.AndroidCompat;

import zendevex.zendevex.R;

/**
 * The first entry may be a header shown as a nested list; its header entry is published through
 * headerSection.
 */
public final class ContactListAdapter extends SelectionAdapter {
    /**
     * Back-reference set by ItemClickHolder.bindAdapter for the nested header row and cleared in
     * its clearAdapter; null whenever no such row is bound.
     */
    public ItemClickHolder holder;
    /**
     * ContactViewHolder's click handler reads this to choose the account passed when opening a
     * contact card; it may be null.
     */
    public GroupEntry group;
    /**
     * Compared by identity in setContacts, so passing the same instance again is treated as a
     * selection-only refresh.
     */
    public ObjectList contacts;
    /**
     * The nested ContactRecyclerView observes this with observeForever while its ItemClickHolder
     * is bound.
     */
    public final MutableLiveData headerSection;

    public ContactListAdapter() {
        // Stable ids come from ContactInfo.id, so ids are expected to be unique within one list;
        // the section header uses -1.
        this.setHasStableIds(true);

        // Starting empty lets getItemCount return 0 before the first setContacts call.
        this.contacts = ObjectListKt.emptyObjectList();
        this.headerSection = new MutableLiveData();
    }

    @Override
    public final int getItemCount() {
        return this.contacts._size;
    }

    @Override
    public final long getItemId(int position) {
        return ((ContactInfo) this.contacts.get(position)).id;
    }

    @Override
    public final int getItemViewType(int position) {
        ContactInfo contactInfo = (ContactInfo) this.contacts.get(position);
        // Example: a ContactSection with id -1 gives 2, while a ContactSection with id 7 or any
        // plain contact gives 1.
        int viewType = 1;
        if (contactInfo.id == -1L && contactInfo instanceof ContactSection) {
            viewType = 2;
        }

        return viewType;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        SelectableViewHolder holder;
        // Any type other than 1 gets the nested list, since getItemViewType only produces 1 or 2.
        if (type == 1) {
            View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_contact, parent, false);
            row.setBackground(AndroidCompat.selectableBackground());
            holder = new ContactViewHolder(row, 1);
        } else {
            ContactRecyclerView list = new ContactRecyclerView(parent.getContext());
            ItemClickHolder clickHolder = new ItemClickHolder(list, 1);
            holder = clickHolder;
            // The click holder becomes the nested list's selection owner, which routes taps inside
            // it to toggleSelection on this adapter's selection.
            list.setSelectionOwner(clickHolder);
        }

        return (RecyclerView.ViewHolder) holder;
    }

    @Override
    public final Object getItemForId(long itemId) {
        // Linear scan returning the first contact with a matching id, or null when none matches.
        ObjectList contacts = this.contacts;
        Object[] content = contacts.content;
        int size = contacts._size;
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
        return (ContactInfo) this.contacts.get(position);
    }

    @Override
    public final void notifySelectionChanged() {
        super.notifySelectionChanged();
        ItemClickHolder holder = this.holder;
        // Non-null only while the nested header row is bound, so plain lists skip the resync.
        if (holder != null) {
            holder.syncState();
        }
    }

    public final void setContacts(ObjectList contacts, DiffUtil.DiffResult diff) {
        Object item;
        MutableLiveData liveData = this.headerSection;
        // An empty list gives a null header instead of throwing from get(0).
        if (contacts.isEmpty()) {
            item = null;
        } else {
            item = contacts.get(0);
        }

        // A leading header entry becomes the selected item, otherwise there is none
        liveData.setValue(!(item instanceof ContactSection) ? null : (ContactSection) item);
        if (contacts == this.contacts) {
            // With the same instance no item notifications are sent; only the selection state is
            // refreshed.
            this.notifySelectionChanged();
        } else {
            this.contacts = contacts;
            // Runs after contacts is replaced, so pruning works against the new list.
            this.pruneSelection();
            // The diff, when given, dispatches the changes itself; otherwise a full refresh is
            // triggered.
            if (diff != null) {
                diff.dispatchUpdatesTo(this);
            } else {
                this.notifyDataSetChanged();
            }
        }
    }
}
