/*
 * Grid cell for one contact that reads its data from the GridAdapter it was last bound to. bind
 * shows the contact and its selected state from the adapter's selection set. A tap opens the
 * contact card when that set is empty; long presses, and taps during a selection, go to the
 * selection owner's toggleSelection. Every path looks the contact up again by adapter position, so
 * a holder with no position or no adapter does nothing.
 */
package app.selection.ui;

import android.view.View;

import androidx.collection.ObjectListKt;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import compat.AndroidCompat;
import app.contacts.ui.ItemClickHolder;
import app.dialer.AdapterBoundHolder;
import app.dialer.ContactInfo;
import app.dialer.ContactSection;
import app.ui.dialer.SelectableContactImageView;

/**
 * Grid cell that opens a contact on tap when nothing is selected, otherwise toggles selection
 * through the selection owner.
 */
public final class GridItemViewHolder extends AdapterBoundHolder implements View.OnClickListener, View.OnLongClickListener
{
    public final SelectableContactImageView itemView;
    
    public GridItemViewHolder(final SelectableContactImageView itemView) {
        super(itemView);
        this.itemView = itemView;
        // The holder listens for its own clicks, so the handlers below act on the cell's current
        // position.
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }
    
    @Override
    public final void bind(final int position) {
        final GridAdapter gridAdapter = (GridAdapter)this.adapter;
        // No adapter means the holder was recycled, so it stays unbound.
        if (gridAdapter == null) {
            return;
        }
        final ContactSection section = gridAdapter.section;
        // position comes from the RecyclerView and stays within getItemCount, which counts the
        // same list.
        final ContactInfo info = (ContactInfo)(section == null ? ObjectListKt.emptyObjectList() : section.items).get(position);
        this.itemView.setFromRecord(info);
        // Selection state comes from the grid's set, not the owner's ids, so cells bound after a
        // sync match it.
        this.itemView.setSelected(gridAdapter.selection.contains(info.id));
    }
    
    @Override
    public final void onClick(final View view) {
        // When the holder has no adapter position, contact stays null and the tap is dropped.
        final int position = this.getAdapterPosition();
        ContactInfo contact;
        if (position != RecyclerView.NO_POSITION) {
            final GridAdapter gridAdapter = (GridAdapter)this.adapter;
            if (gridAdapter != null) {
                final ContactSection section = gridAdapter.section;
                contact = (ContactInfo)(section == null ? ObjectListKt.emptyObjectList() : section.items).get(position);
            }
            else {
                contact = null;
            }
        }
        else {
            contact = null;
        }
        if (contact == null) {
            return;
        }
        final GridAdapter gridAdapter = (GridAdapter)this.adapter;
        if (gridAdapter == null) {
            return;
        }
        // The grid's own selection set decides the mode: when empty, a tap opens the contact card,
        // passing the section's account, or null when there is no section.
        if (gridAdapter.selection._size == 0) {
            final ContactSection section = gridAdapter.section;
            AndroidCompat.openContactCard(((FragmentActivity)this.itemView.getContext()).getSupportFragmentManager(), contact, (section == null) ? null : section.key.account);
        }
        else {
            // While a selection exists, taps toggle it; without an owner the tap is ignored.
            final GridSelectionOwner owner = gridAdapter.selectionOwner;
            if (owner != null) {
                ((ItemClickHolder)owner).toggleSelection(contact);
            }
        }
    }
    
    @Override
    public final boolean onLongClick(final View view) {
        final int position = this.getAdapterPosition();
        ContactInfo contact;
        if (position != RecyclerView.NO_POSITION) {
            final GridAdapter gridAdapter = (GridAdapter)this.adapter;
            if (gridAdapter != null) {
                final ContactSection section = gridAdapter.section;
                contact = (ContactInfo)(section == null ? ObjectListKt.emptyObjectList() : section.items).get(position);
            }
            else {
                contact = null;
            }
        }
        else {
            contact = null;
        }
        // Returning false lets the long press fall through when no contact resolves.
        if (contact == null) {
            return false;
        }
        final GridAdapter gridAdapter = (GridAdapter)this.adapter;
        if (gridAdapter != null) {
            final GridSelectionOwner owner = gridAdapter.selectionOwner;
            if (owner != null) {
                ((ItemClickHolder)owner).toggleSelection(contact);
                // Consumed only when an owner handled the toggle.
                return true;
            }
        }
        return false;
    }
}
