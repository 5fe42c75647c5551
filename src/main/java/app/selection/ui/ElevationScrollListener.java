/*
 * Raises the top bar's root view while content is scrolled away from the top, and flattens it at
 * the top. It works for both RecyclerView and NestedScrollView scrolling. The host fragment is
 * held, and its view is read on every scroll event.
 */
package app.selection.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import zendevex.zendevex.R;

import androidx.core.widget.NestedScrollView;

import app.contacts.ui.TopBarFragment;
import app.dialer.AccountUtils;

public class ElevationScrollListener extends RecyclerView.OnScrollListener implements NestedScrollView.OnScrollChangeListener {
    public final TopBarFragment host;
    public final float liftElevation;

    public ElevationScrollListener(TopBarFragment host) {
        this.host = host;
        // Elevation is read once, in pixels, at construction, so the host must already be attached
        // when this object is built.
        this.liftElevation = host.getResources().getDimension(R.dimen.lift_elevation);
    }

    @Override 
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        View rootView = this.host.getView();

        // The fragment's view is null before it is created and after it is destroyed, so scroll
        // events then change nothing.
        if (rootView == null) {
            return;
        }

        float elevation = AccountUtils.isAtTop(recyclerView) ? 0.0f : this.liftElevation;

        rootView.setElevation(elevation);
    }

    // The same lift for a NestedScrollView (TopBarFragment.bindNestedScroll): flat only at scroll 0.
    @Override
    public void onScrollChange(NestedScrollView scrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        View rootView = this.host.getView();
        if (rootView == null) {
            return;
        }
        rootView.setElevation(scrollY == 0 ? 0.0f : this.liftElevation);
    }
}
