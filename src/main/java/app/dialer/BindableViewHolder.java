/*
 * Base view holder whose bind(pos) hook does nothing until a subclass overrides it for the given
 * adapter position.
 */
package app.dialer;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BindableViewHolder extends RecyclerView.ViewHolder {

    public BindableViewHolder(View view) {
        super(view);
    }

    public void bind(int pos) {}
}
