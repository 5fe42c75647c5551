package app.dialer;

import android.view.View;

/**
 * Base holder whose bind does nothing; subclasses fill in their row for the position.
 */
public abstract class BindableViewHolder extends j0.q0_2 {

    public BindableViewHolder(View view) {
        super(view);
    }

    public void bind(int pos) {}
}
