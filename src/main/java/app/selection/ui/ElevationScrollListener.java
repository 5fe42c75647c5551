package app.selection.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import zendevex.zendevex.R;

import j0.d0_2;

import app.contacts.ui.TopBarFragment;
import app.dialer.AccountUtils;
import P.g;

/**
 * Lifts the host's root view while the list is scrolled away from its top.
 */
public class ElevationScrollListener extends d0_2 implements g {
    public final TopBarFragment host;
    public final float liftElevation;

    public ElevationScrollListener(TopBarFragment host) {
        this.host = host;
        this.liftElevation = host.u().getDimension(R.dimen.lift_elevation);
    }

    @Override 
    public void e(RecyclerView recyclerView, int dx, int dy) {
        View rootView = this.host.H;

        // The host's view is null before it is created or after it is destroyed.
        if (rootView == null) {
            return;
        }

        // Flat exactly at the top, the full lift elevation anywhere else.
        float elevation = AccountUtils.isAtTop(recyclerView) ? 0.0f : this.liftElevation;

        rootView.setElevation(elevation);
    }
}
