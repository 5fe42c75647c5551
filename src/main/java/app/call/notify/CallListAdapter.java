/*
 * Supplies the rows of the call list. Each position is inflated from item_call with a selectable
 * background and bound by a CallItemHolder, which reads its call back from items. items must be
 * assigned before the RecyclerView asks for a count, because getItemCount reads its size directly.
 */
package app.call.notify;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.collection.ObjectList;
import androidx.recyclerview.widget.RecyclerView;

import compat.AndroidCompat;
import app.dialer.BindableViewHolder;

import zendevex.zendevex.R;


public final class CallListAdapter extends RecyclerView.Adapter {
    public ObjectList items;

    @Override
    public int getItemCount() {
        return items._size;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BindableViewHolder bindableHolder = (BindableViewHolder)holder;
        bindableHolder.bind(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View item = inflater.inflate(R.layout.item_call, parent, false);
        item.setBackground(AndroidCompat.selectableBackground());
        return new CallItemHolder(this, item);
    }
}
