/*
 * Binds the contacts of one ContactSection to grid cells and holds the selection ids those cells
 * draw from. Cells are SelectableContactImageView items wrapped in GridItemViewHolder. Each bind
 * hands the holder this adapter so it can read section and selection, and recycling takes that
 * reference back.
 */
package app.selection.ui;

import android.view.ViewGroup;

import androidx.collection.MutableLongSet;
import androidx.recyclerview.widget.RecyclerView;

import app.contacts.ui.ItemDiffCallback;
import app.dialer.AdapterBoundHolder;
import app.dialer.ContactSection;
import app.ui.dialer.SelectableContactImageView;

public final class GridAdapter extends RecyclerView.Adapter
{
    public final int spacing;
    public ContactSection section;
    /**
     * Ids drawn as selected; ContactRecyclerView.syncSelectionState keeps it equal to the owner's
     * ids.
     */
    public final MutableLongSet selection;
    public GridSelectionOwner selectionOwner;
    public ItemDiffCallback diffCallback;
    
    public GridAdapter(final int spacing) {
        this.spacing = spacing;
        this.selection = new MutableLongSet(6);
    }
    
    @Override
    public final int getItemCount() {
        // A missing section counts as zero items, so the grid shows nothing until one is assigned.
        final ContactSection section = this.section;
        int count;
        if (section == null) {
            count = 0;
        }
        else {
            count = section.items._size;
        }
        return count;
    }
    
    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        final AdapterBoundHolder adapterBoundHolder = (AdapterBoundHolder)viewHolder;
        // Set before bind because bind reads section and selection through this field.
        adapterBoundHolder.adapter = this;
        adapterBoundHolder.bind(position);
    }
    
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
        final SelectableContactImageView imageView = new SelectableContactImageView(viewGroup.getContext());
        imageView.setType(1);
        final RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        final int spacing = this.spacing;
        // Same margin on all four sides; ContactRecyclerView subtracts it from its padding.
        layoutParams.setMargins(spacing, spacing, spacing, spacing);
        imageView.setLayoutParams(layoutParams);
        return new GridItemViewHolder(imageView);
    }
    
    /**
     * Dropping the adapter reference makes bind and clicks on a recycled holder return early.
     */
    @Override
    public final void onViewRecycled(final RecyclerView.ViewHolder viewHolder) {
        ((AdapterBoundHolder)viewHolder).adapter = null;
    }
}
