/*
 * Serves two rows. Type 0 is the new-contact header in SimpleContactAdapter: a click opens the
 * new-contact screen for the loader's group and finishes the activity, and long presses are not
 * consumed. Type 1 wraps the nested ContactRecyclerView of ContactListAdapter. While bound, it is
 * the adapter's holder, observes headerSection, and, as GridSelectionOwner, toggles ids in the
 * adapter's shared selection. bindAdapter must precede bind, and clearAdapter undoes both,
 * removing the observer before dropping the adapter reference.
 */
package app.contacts.ui;

import app.dialer.AccountUtils;
import app.dialer.ContactInfo;

import app.selection.ui.ContactRecyclerView;
import app.selection.ui.SelectableViewHolder;
import app.selection.ui.SelectionAdapter;
import app.selection.ui.GridSelectionOwner;

import android.app.Activity;
import android.view.View;

import androidx.collection.LongSparseArray;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayDeque;

public final class ItemClickHolder extends SelectableViewHolder implements GridSelectionOwner {
    public final int viewType;

    public ItemClickHolder(View view, int type) {
        super(view);
        this.viewType = type;
    }

    /**
     * Example: an item with id 42 that is not selected gets a negative index, so it is stored and
     * every bound row showing id 42 is marked selected; a second call removes it again.
     */
    public void toggleSelection(ContactInfo item) {
        SelectionAdapter adapter = this.adapter;
        if (adapter != null) {
            long itemId = adapter.getIdForItem(item);
            LongSparseArray selectedIds = adapter.selectedIds;
            int index = selectedIds.indexOfKey(itemId);
            // An unselected item gets added, a selected one is marked as deleted
            boolean selected = index <= -1;
            if (selected) {
                selectedIds.put(itemId, item);
            } else {
                selectedIds.removeAt(index);
            }
            // Only holders still attached to a position are updated; others pick up the state when
            // next bound.
            for (RecyclerView.ViewHolder holder : (ArrayDeque<RecyclerView.ViewHolder>) adapter.boundHolders) {
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition != RecyclerView.NO_POSITION && adapter.getItemId(adapterPosition) == itemId) {
                    holder.itemView.setSelected(selected);
                }
            }
            // Passes the index found before the change, which is negative when the item was just
            // added.
            adapter.onSelectionChanged(index, selected);
            // For ContactListAdapter this calls back into syncState on the bound nested holder.
            adapter.notifySelectionChanged();
        }
    }

    @Override
    public void syncState() {
        ((ContactRecyclerView) this.itemView).syncSelectionState();
    }

    @Override
    public void onClick(View v) {
        // The header row goes straight to onItemClick, bypassing the superclass's selection
        // handling.
        if (this.viewType == 0) {
            onItemClick();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (this.viewType == 0) {
            // Returning false leaves the long press unconsumed, so the header row never starts a
            // selection.
            return false;
        }
        return super.onLongClick(view);
    }

    @Override
    public void bind(int position) {
        switch (this.viewType) {
            case 1: {
                ContactListAdapter adapter = (ContactListAdapter) this.adapter;
                Observer observer = ((ContactRecyclerView) this.itemView).getObserver();
                // observeForever is not lifecycle-bound, so the matching removeObserver in
                // clearAdapter is what stops updates.
                adapter.headerSection.observeForever(observer);
                return;
            }
            default:
                return;
        }
    }

    @Override
    public void clearAdapter() {
        switch (this.viewType) {
            case 1: {
                // The adapter is read before being nulled, because the observer removal needs it.
                ContactListAdapter adapter = (ContactListAdapter) this.adapter;
                adapter.holder = null;
                Observer observer = ((ContactRecyclerView) this.itemView).getObserver();
                adapter.headerSection.removeObserver(observer);
                this.adapter = null;
                return;
            }
            default:
                super.clearAdapter();
                return;
        }
    }

    @Override
    public void onItemClick() {
        switch (viewType) {
            case 0: {
                SelectionAdapter adapter = this.adapter;
                if (adapter != null) {
                    ContactPickerFragment pickerFragment = (ContactPickerFragment) adapter.host;
                    Activity activity = pickerFragment.requireActivity();
                    ExcludeGroupContactsLoader contactsLoader = pickerFragment.getPickerViewModel();
                    // The phone extra of the launching intent is forwarded, so a number passed to
                    // the picker prefills the new contact.
                    CharSequence phone = activity.getIntent().getCharSequenceExtra("phone");
                    AccountUtils.openNewContact(contactsLoader.group, phone);
                    activity.finish();
                }
                return;
            }
            default:
                return;
        }
    }

    @Override
    public void bindAdapter(SelectionAdapter adapter) {
        switch (viewType) {
            case 1:
                // The back-reference lets ContactListAdapter.notifySelectionChanged reach this
                // holder.
                this.adapter = adapter;
                ((ContactListAdapter) adapter).holder = this;
                return;
            default:
                super.bindAdapter(adapter);
                return;
        }
    }
}
