package app.contacts.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseFragment;
import app.search.ContactSearchLoader;
import app.search.SearchFragment;
import app.selection.ui.ElevationScrollListener;
import contacts.ui.ContactDetailFragment;

import java.util.ArrayList;

/**
 * Lifecycle observer that removes a listener in n(). Which listener it removes depends on kind.
 */
public final class LifecycleCallbackAdapter implements androidx.lifecycle.e {

    // Selects which listener n() unregisters.
    public final int kind;
    public final Object target;
    public final Object owner;

    /**
     * kind 0 and the default case expect target to be a search fragment and owner its loader. kind
     * 3 expects target to be a RecyclerView and owner an ElevationScrollListener.
     */
    public LifecycleCallbackAdapter(int kind, Object target, Object owner) {
        this.kind = kind;
        this.target = target;
        this.owner = owner;
    }

    public LifecycleCallbackAdapter(TopBarFragment topBarFragment, View.OnClickListener onClickListener) {
        this.kind = 1;
        this.owner = topBarFragment;
        this.target = (BaseFragment) onClickListener;
    }

    public LifecycleCallbackAdapter(TopBarFragment topBarFragment, ContactDetailFragment contactDetailFragment) {
        this.kind = 2;
        this.owner = topBarFragment;
        this.target = contactDetailFragment;
    }

    @Override
    public final void a() {
    }

    @Override
    public final void b() {
    }

    @Override
    public final void d() {
    }

    @Override
    public final void g() {
    }

    @Override
    public final void i() {
    }

    @Override
    public final void n() {
        switch (this.kind) {
            case 0:
                ((AccountSearchFragment) this.target).binding.searchInput.removeTextChangedListener((AccountSearchLoader) this.owner);
                return;
            case 1: {
                TopBarFragment topBarFragment = (TopBarFragment) this.owner;
                BaseFragment clickListener = topBarFragment.clickListener;
                // The listener is cleared only if it is still this one, so a listener registered
                // later by another fragment is left in place.
                if (this.target == clickListener) {
                    topBarFragment.clickListener = null;
                    View clickView = topBarFragment.clickView;
                    if (clickView != null) {
                        clickView.setOnClickListener(null);
                    }
                }
                return;
            }
            case 2: {
                TopBarFragment topBarFragment = (TopBarFragment) this.owner;
                ContactDetailFragment longClickListener = topBarFragment.longClickListener;
                // The same identity check as kind 1 applies here, for the long-click listener.
                if (this.target == longClickListener) {
                    topBarFragment.longClickListener = null;
                    View longClickView = topBarFragment.longClickView;
                    if (longClickView != null) {
                        longClickView.setOnLongClickListener(null);
                    }
                }
                return;
            }
            case 3: {
                ArrayList scrollListeners = ((RecyclerView) this.target).j0_3;
                // The list may be null, which happens when no scroll listener was ever added.
                if (scrollListeners != null) {
                    scrollListeners.remove((ElevationScrollListener) this.owner);
                }
                return;
            }
            default:
                ((SearchFragment) this.target).binding.searchInput.removeTextChangedListener((ContactSearchLoader) this.owner);
                return;
        }
    }
}
