package app.call.notify;

import app.compat.AndroidCompat;
import app.dialer.AdapterBoundHolder;
import app.dialer.ListItemHolder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import zendevex.zendevex.R;

import j0.O_2;
import j0.q0_2;

/**
 * Adapter for contact search results; every row shares a single view type.
 */
public final class CallSummaryAdapter extends  O_2 {
    public o.r_2 items;

    @Override
    public int c() {
        return items.b;
    }

    @Override
    public int f(int position) {
        // Constant view type, so all rows use the same layout and holder.
        return 5;
    }

    @Override
    public q0_2 l(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View item = inflater.inflate(R.layout.item_summary,
                parent, false);
        item.setBackground(AndroidCompat.newItemBackground());
        return new ListItemHolder(item);
    }

    @Override
    public void k(q0_2 holder, int position) {
        AdapterBoundHolder view = (AdapterBoundHolder)holder;
        // The holder gets a link to this adapter for the time it is bound; it is cleared again
        // when the holder is recycled.
        view.adapter = this;
        view.bind(position);
    }

    @Override
    public void o(q0_2 holder) {
        ((AdapterBoundHolder)holder).adapter = null;
    }
}
