package app.selection.ui;

import android.accounts.Account;
import android.view.View;

import androidx.collection.ObjectListKt;
import androidx.fragment.app.FragmentActivity;

import compat.AndroidCompat;
import app.contacts.ui.ItemClickHolder;
import app.dialer.AdapterBoundHolder;
import app.dialer.ContactInfo;
import app.dialer.ContactSection;
import app.ui.dialer.SelectableContactImageView;

/**
 * Grid cell that opens a contact on tap when nothing is selected, otherwise toggles selection
 * through the listener.
 */
public final class GridItemViewHolder extends AdapterBoundHolder implements View.OnClickListener, View.OnLongClickListener
{
    public final SelectableContactImageView itemView;
    
    public GridItemViewHolder(final SelectableContactImageView itemView) {
        super(itemView);
        this.itemView = itemView;
        ((View)itemView).setOnClickListener((View.OnClickListener)this);
        ((View)itemView).setOnLongClickListener((View.OnLongClickListener)this);
    }
    
    @Override
    public final void bind(final int position) {
        final GridAdapter gridAdapter = (GridAdapter)this.adapter;
        // An unbound holder skips binding and keeps its old content.
        if (gridAdapter == null) {
            return;
        }
        final ContactSection section = gridAdapter.section;
        // A null section reads from the shared empty list.
        final ContactInfo info = (ContactInfo)(section == null ? ObjectListKt.emptyObjectList() : section.items).get(position);
        this.itemView.setFromRecord(info);
        this.itemView.setSelected(gridAdapter.selection.contains(info.id));
    }
    
    @Override
    public final void onClick(final View view) {
        final ContactInfo contactInfo = null;
        final int position = this.getAdapterPosition();
        ContactInfo contactInfo2;
        if (position != -1) {
            final GridAdapter gridAdapter = (GridAdapter)this.adapter;
            if (gridAdapter != null) {
                final ContactSection section = gridAdapter.section;
                contactInfo2 = (ContactInfo)(section == null ? ObjectListKt.emptyObjectList() : section.items).get(position);
            }
            else {
                contactInfo2 = null;
            }
        }
        else {
            contactInfo2 = contactInfo;
        }
        if (contactInfo2 == null) {
            return;
        }
        final GridAdapter gridAdapter2 = (GridAdapter)this.adapter;
        if (gridAdapter2 == null) {
            return;
        }
        // With nothing selected a tap opens the contact, using the section's account when there is
        // one.
        if (gridAdapter2.selection._size == 0) {
            final ContactSection section2 = gridAdapter2.section;
            AndroidCompat.openContactCard(((FragmentActivity)this.itemView.getContext()).getSupportFragmentManager(), contactInfo2, (Account)((section2 == null) ? null : section2.key.account));
        }
        else {
            // While a selection exists, taps toggle it; without a listener the tap is ignored.
            final OnLongItemClickListener listener = gridAdapter2.listener;
            if (listener != null) {
                ((ItemClickHolder)listener).toggleSelection(contactInfo2);
            }
        }
    }
    
    @Override
    public final boolean onLongClick(final View view) {
        final int position = this.getAdapterPosition();
        final ContactInfo contactInfo = null;
        ContactInfo listener;
        if (position != -1) {
            final GridAdapter gridAdapter = (GridAdapter)this.adapter;
            if (gridAdapter != null) {
                final ContactSection section = gridAdapter.section;
                listener = (ContactInfo)(section == null ? ObjectListKt.emptyObjectList() : section.items).get(position);
            }
            else {
                listener = null;
            }
        }
        else {
            listener = contactInfo;
        }
        // No item at this position: the long press is not consumed.
        if (listener == null) {
            return false;
        }
        final GridAdapter gridAdapter2 = (GridAdapter)this.adapter;
        if (gridAdapter2 != null) {
            final OnLongItemClickListener clickListener = gridAdapter2.listener;
            if (clickListener != null) {
                ((ItemClickHolder)clickListener).toggleSelection(listener);
                // Consumed only when a listener handled the toggle.
                return true;
            }
        }
        return false;
    }
}
