package app.dialer;

import android.view.View;

/**
 * The adapter is set on bind and cleared on recycle, so a null adapter means the holder is
 * detached.
 */
public abstract class AdapterBoundHolder extends BindableViewHolder {

    public j0.O_2 adapter;

    public AdapterBoundHolder(View view) {
        super(view);
    }
}
