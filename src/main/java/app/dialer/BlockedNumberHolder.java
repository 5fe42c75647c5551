/*
 * Row holder for one blocked number. It finds the title and action views in the inflated row. A
 * tap on the action area looks up that row's BlockedNumber in the owning adapter and runs a
 * TaskRunner with code 2 for it on AppExecutors.executor.
 */
package app.dialer;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.tasks.TaskRunner;
import zendevex.zendevex.R;

public final class BlockedNumberHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public final MultiTypeAdapter owner;
    public final TextView titleView;
    public final View actionView;

    public BlockedNumberHolder(MultiTypeAdapter boundAdapter, View view) {
        super(view);
        owner = boundAdapter;
        titleView = (TextView) view.findViewById(R.id.title);
        actionView = view.findViewById(R.id.action_layout);
        actionView.setOnClickListener(this);
    }

    @Override
    public final void onClick(View v) {
        // The position is -1 (NO_POSITION) when the holder is no longer bound, for example during
        // a removal; such clicks are ignored.
        int position = getBindingAdapterPosition();
        BlockedNumber entry;
        if (position == -1) {
            entry = null;
        } else
            entry = (BlockedNumber) owner.items.get(position);
        if (entry == null) {
            return;
        }
        if (v == actionView) {
            AppExecutors.executor.execute(new TaskRunner(2, entry));
        }

    }
}
