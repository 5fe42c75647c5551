/*
 * View holder that keeps a reference to the adapter binding it, which that adapter sets and
 * clears.
 */
package app.dialer;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class AdapterBoundHolder extends BindableViewHolder {

    public RecyclerView.Adapter adapter;

    public AdapterBoundHolder(View view) {
        super(view);
    }
}
