/*
 * Supplies rows for contact search results, inflating item_summary as a ListItemHolder for every
 * position. Each holder is given this adapter just before binding and loses it again when
 * recycled, so a holder refers to the adapter only while it shows a row.
 */
package app.call.notify;

import compat.AndroidCompat;
import app.dialer.AdapterBoundHolder;
import app.dialer.ListItemHolder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.collection.ObjectList;
import androidx.recyclerview.widget.RecyclerView;

import zendevex.zendevex.R;


public final class CallSummaryAdapter extends  RecyclerView.Adapter {
    public ObjectList items;

    @Override
    public int getItemCount() {
        return items._size;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports the same view type, so all holders share one recycled pool.
        return 5;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View item = inflater.inflate(R.layout.item_summary,
                parent, false);
        item.setBackground(AndroidCompat.selectableBackground());
        return new ListItemHolder(item);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AdapterBoundHolder boundHolder = (AdapterBoundHolder)holder;
        boundHolder.adapter = this;
        boundHolder.bind(position);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        ((AdapterBoundHolder)holder).adapter = null;
    }
}
