/*
 * Binds one call-log row: a contact photo and a PhoneItemView filled from a CallLogEntry. Each
 * holder owns an EntryLoader and observes that loader's entry from construction. bind hands the
 * entry to the loader and, depending on the result, fills the row fully, partly or not at all.
 * onChanged fills it whenever the loader publishes an entry. Tapping the photo opens
 * ContactDetailFragment or, while rows are selected, toggles this row, and onItemClick places a
 * call to the number.
 */
package app.calllog;

import app.dialer.AppExecutors;
import app.dialer.CallLogEntry;
import app.dialer.ContactInfo;
import app.dialer.PlaceCallTask;

import app.selection.ui.SelectableViewHolder;
import app.selection.ui.SelectionAdapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;

import zendevex.zendevex.R;
import zendevex.zendevex.views.themed.ContactImageView;
import zendevex.zendevex.views.themed.PhoneItemView;

import contacts.ui.ContactDetailFragment;

public final class ContactViewHolder extends SelectableViewHolder implements Observer {
    public final ContactImageView photo;
    public final EntryLoader entryLoader;
    public final PhoneItemView phoneItem;

    public ContactViewHolder(View itemView) {
        super(itemView);
        this.photo = itemView.findViewById(R.id.contact_photo);
        this.phoneItem = itemView.findViewById(R.id.phone_item);
        EntryLoader entryLoader = new EntryLoader();
        this.entryLoader = entryLoader;
        // The holder observes its own loader's entry so a late-loaded item arrives through onChanged and
        // refreshes the row.
        entryLoader.entry.observeForever(this);
        // The photo gets its own listeners so its taps are handled apart from the row's.
        this.photo.setOnClickListener(this);
        this.photo.setOnLongClickListener(this);
    }

    @Override
    public final void onChanged(Object item) {
        CallLogEntry callLogEntry = (CallLogEntry) item;
        // A null entry leaves the row as it is; clearAdapter loads null.
        if (callLogEntry != null) {
            ContactImageView photo = this.photo;
            ContactInfo contact = callLogEntry.contact;
            if (contact == null) {
                photo.setNameOnly(callLogEntry.number);
            } else {
                photo.setFromRecord(contact);
            }
            this.phoneItem.setItemLoaded(callLogEntry);
        }
    }

    @Override
    public final void onClick(View view) {
        // Clicks arriving after clearAdapter are ignored.
        if (this.adapter == null) return;
        int viewId = view.getId();
        if (viewId == R.id.contact_photo) {
            // While any row is selected, a photo tap extends or shrinks the selection instead of
            // navigating.
            if (this.adapter.selectedIds.isEmpty()) {
                CallLogEntry entry = (CallLogEntry) getItem();
                if (entry != null) {
                    FragmentManager supportFragmentManager = ((FragmentActivity) this.itemView.getContext()).getSupportFragmentManager();
                    String number = entry.number;
                    // An empty number opens nothing, because data1 would carry no number to show.
                    if (number.length() != 0) {
                        ContactInfo contactInfo = entry.contact;
                        String lookup = contactInfo != null ? contactInfo.lookupKey : null;
                        String displayName = contactInfo != null ? contactInfo.displayName : null;
                        boolean hasPhoto = contactInfo != null && contactInfo.hasPhoto();
                        // These are the same argument keys CallLogFragment reads, lookup,
                        // display_name and data1. With no contact, lookup and display_name are
                        // null and photo_id is false.
                        Bundle bundle = new Bundle(6);
                        bundle.putString("lookup", lookup);
                        bundle.putString("display_name", displayName);
                        bundle.putBoolean("photo_id", hasPhoto);
                        bundle.putString("data1", number);
                        ContactDetailFragment fragment = new ContactDetailFragment();
                        fragment.setArguments(bundle);
                        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
                        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                        transaction.replace(R.id.center_frame, fragment, "fragmentContact");
                        transaction.addToBackStack("fragmentContact");
                        // The transaction goes on the back stack so back returns here. Committing
                        // while allowing state loss avoids the exception a plain commit throws
                        // after state is saved.
                        transaction.commitAllowingStateLoss();
                    }
                }
            } else {
                toggleSelection();
            }
        } else {
            super.onClick(view);
        }
    }

    @Override
    public final void bind(int position) {
        SelectionAdapter adapter = this.adapter;
        if (adapter == null) return;
        CallLogEntry callLogEntry = (CallLogEntry) adapter.getItemAt(position);
        long id = callLogEntry.getFirstId();
        // The row is highlighted when its first id is a key in the adapter's selection.
        boolean selected = adapter.selectedIds.indexOfKey(id) >= 0;
        this.itemView.setSelected(selected);
        // A result of 1 fills the row with the full entry. A result of 2 leaves the row untouched
        // here. Any other value fills it through setItemNotLoaded.
        int loadResult = this.entryLoader.load(callLogEntry);
        String number = callLogEntry.number;
        PhoneItemView phoneItem = this.phoneItem;
        ContactImageView photo = this.photo;
        if (loadResult == 1) {
            ContactInfo contact = callLogEntry.contact;
            if (contact == null) {
                photo.setNameOnly(number);
            } else {
                photo.setFromRecord(contact);
            }
            phoneItem.setItem(callLogEntry);
        } else if (loadResult != 2) {
            ContactInfo contact = callLogEntry.contact;
            if (contact == null) {
                photo.setNameOnly(number);
            } else {
                photo.setFromRecord(contact);
            }
            phoneItem.setItemNotLoaded(callLogEntry);
        }
    }

    /**
     * Undoes the binding: the adapter reference, the photo's image, shader and name, and the
     * loader's entry are all cleared.
     */
    @Override
    public final void clearAdapter() {
        this.adapter = null;
        ContactImageView imageView = this.photo;
        ContactImageView.ImageModel model = imageView.imageModel;
        if (model != null) model.clearImage();
        imageView.setImageShader(null);
        imageView.displayName = null;
        // Loading null clears the holder's EntryLoader, which a later bind reloads for the new
        // entry.
        this.entryLoader.load(null);
    }

    @Override
    public final void onItemClick() {
        CallLogEntry entry = (CallLogEntry) getItem();
        if (entry == null) return;
        String number = entry.number;
        // Taps a call back to the number; none is placed for an empty number.
        if (number.length() > 0) {
            Context context = this.itemView.getContext();
            // The call is placed on the background executor with the row's own context.
            AppExecutors.executor.execute(new PlaceCallTask(context, number, 0));
        }
    }
}
