package app.call.notify;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.compat.AndroidCompat;
import app.dialer.BindableViewHolder;

import zendevex.zendevex.R;

import j0.O_2;
import j0.q0_2;

/**
 * Adapter for the call list; every row is a CallItemHolder bound from items.
 */
public final class CallListAdapter extends O_2 {
    public o.r_2 items;

    @Override
    public int c() {
        // The item count is read from items, so items must be set before the adapter is attached.
        return items.b;
    }

    @Override
    public void k(q0_2 holder, int position) {
        BindableViewHolder view = (BindableViewHolder)holder;
        view.bind(position);
    }

    @Override
    public q0_2 l(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View item = inflater.inflate(R.layout.item_call, parent, false);
        item.setBackground(AndroidCompat.newItemBackground());
        return new CallItemHolder(this, item);
    }
}
