/*
 * Base holder for SelectionAdapter lists, giving each cell tap and long-press selection handling.
 * SelectionAdapter attaches itself on bind and detaches on recycle. While any id is selected a tap
 * toggles the cell; otherwise it calls onItemClick, which subclasses override. toggleSelection
 * updates the cell view, then the adapter's selectedIds, then the adapter's change hooks, in that
 * order.
 */
package app.selection.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.dialer.BindableViewHolder;

public abstract class SelectableViewHolder extends BindableViewHolder implements View.OnLongClickListener, View.OnClickListener
{
    public SelectionAdapter adapter;
    
    public SelectableViewHolder(final View view) {
        super(view);
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
    }
    
    public void bindAdapter(final SelectionAdapter adapter) {
        this.adapter = adapter;
    }
    
    public void clearAdapter() {
        this.adapter = null;
    }
    
    /**
     * Returns null when the holder has no position or is not bound to an adapter.
     */
    public final Object getItem() {
        final int position = this.getAdapterPosition();
        if (position != RecyclerView.NO_POSITION) {
            final SelectionAdapter adapter = this.adapter;
            if (adapter != null) {
                return adapter.getItemAt(position);
            }
        }
        return null;
    }
    
    @Override
    public void onClick(final View view) {
        if (this.adapter == null) {
            return;
        }
        // Any existing selection switches taps into toggle mode.
        if (!this.adapter.selectedIds.isEmpty()) {
            this.toggleSelection();
        }
        else {
            this.onItemClick();
        }
    }
    
    @Override
    public boolean onLongClick(final View view) {
        if (this.adapter != null && this.adapter.longPressEnabled) {
            this.toggleSelection();
            return true;
        }
        return false;
    }
    
    public void onItemClick() {
    }
    
    public final void toggleSelection() {
        final int position = this.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION || this.adapter == null) {
            return;
        }
        final Object item = this.adapter.getItemAt(position);
        if (item == null) {
            return;
        }
        final long id = this.adapter.getIdForItem(item);
        // -1 marks an item that cannot be selected.
        if (id == -1L) {
            return;
        }
        // The new state is the opposite of the view's current state, so the view must reflect
        // selectedIds for the toggle to stay in step.
        final boolean selected = !this.itemView.isSelected();
        this.itemView.setSelected(selected);
        if (selected) {
            // The item is stored with its id so it can be read back without a lookup.
            this.adapter.selectedIds.put(id, item);
        }
        else {
            this.adapter.selectedIds.remove(id);
        }
        this.adapter.onSelectionChanged(position, selected);
        this.adapter.notifySelectionChanged();
    }
}
