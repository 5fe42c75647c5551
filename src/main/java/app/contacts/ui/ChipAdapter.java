package app.contacts.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.collection.MutableObjectList;
import androidx.recyclerview.widget.RecyclerView;

import app.dialer.ContactInfo;
import app.ui.dialer.SelectableContactImageView;

/**
 * The starred contacts of the grid editor (StarredGridFragment), one avatar each, in the order
 * they are dragged to.
 */
public final class ChipAdapter extends RecyclerView.Adapter {
    /**
     * Starts empty with capacity 0; the editor fills it and reorders it by dragging.
     */
    public MutableObjectList items = new MutableObjectList(0);
    /** The hint toast on screen, cancelled when another one is shown or the editor pauses. */
    public Toast lastToast;

    @Override
    public int getItemCount() {
        // _size is the number of items held, not the capacity.
        return items._size;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SelectableContactImageView imageView = new SelectableContactImageView(parent.getContext());
        imageView.setType(1);
        // Each avatar takes the full width of its cell, with a height that follows the view.
        imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // A plain holder is enough, because binding only uses itemView.
        return new RecyclerView.ViewHolder(imageView) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((SelectableContactImageView) holder.itemView).setFromRecord((ContactInfo) items.get(position));
    }
}
