/*
 * Ties the removal of one listener to the destruction of a lifecycle owner. It is built with a
 * kind and two objects, registered as an observer, and in onDestroy casts the objects according to
 * kind and unregisters the listener. Every other lifecycle callback is empty. Kinds 1 and 2 come
 * from the TopBarFragment constructors and clear the top-bar listener only if it is still the one
 * recorded here.
 */
package app.contacts.ui;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import app.search.ContactSearchLoader;
import app.search.SearchFragment;
import app.selection.ui.ElevationScrollListener;
import contacts.ui.ContactDetailFragment;

/**
 * Lifecycle observer that removes a listener in onDestroy(). Which listener it removes depends on kind.
 */
public final class LifecycleCallbackAdapter implements DefaultLifecycleObserver {

    // Selects which listener onDestroy() unregisters.
    public final int kind;
    /**
     * The roles of target and owner differ by kind. For kinds 1 and 2, owner is the TopBarFragment
     * and target is the listener, and the casts in onDestroy must match the constructor that was
     * used.
     */
    public final Object target;
    public final Object owner;

    /**
     * kind 0 and the default case expect target to be a search fragment (the picker for kind 0) and owner its loader. kind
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
        // The listener is cast to Fragment, so this constructor accepts only click listeners that
        // are fragments.
        this.target = (Fragment) onClickListener;
    }

    public LifecycleCallbackAdapter(TopBarFragment topBarFragment, ContactDetailFragment contactDetailFragment) {
        this.kind = 2;
        this.owner = topBarFragment;
        this.target = contactDetailFragment;
    }

    @Override
    public final void onStart(LifecycleOwner owner) {
    }

    @Override
    public final void onStop(LifecycleOwner owner) {
    }

    @Override
    public final void onPause(LifecycleOwner owner) {
    }

    @Override
    public final void onResume(LifecycleOwner owner) {
    }

    @Override
    public final void onCreate(LifecycleOwner owner) {
    }

    @Override
    public final void onDestroy(LifecycleOwner owner) {
        switch (this.kind) {
            case 0:
                ((ContactPickerFragment) this.target).searchController.editText.removeTextChangedListener((ContactFilterLoader) this.owner);
                return;
            case 1: {
                TopBarFragment topBarFragment = (TopBarFragment) this.owner;
                // Identity check: a listener set later on the top bar is left in place, and only
                // the one recorded here is cleared.
                if (this.target == topBarFragment.clickListener) {
                    topBarFragment.clickListener = null;
                    View topBarView = topBarFragment.topBarView;
                    // The view may be null when it was never created or is already gone. In that
                    // case only the field is cleared.
                    if (topBarView != null) {
                        topBarView.setOnClickListener(null);
                    }
                }
                return;
            }
            case 2: {
                TopBarFragment topBarFragment = (TopBarFragment) this.owner;
                // Same rule as kind 1, applied to the long-click listener on the title view.
                if (this.target == topBarFragment.longClickListener) {
                    topBarFragment.longClickListener = null;
                    View titleView = topBarFragment.titleView;
                    if (titleView != null) {
                        titleView.setOnLongClickListener(null);
                    }
                }
                return;
            }
            case 3: {
                ((RecyclerView) this.target).removeOnScrollListener((ElevationScrollListener) this.owner);
                return;
            }
            // Any kind other than 0 to 3 lands here and is treated as a search fragment with its
            // loader.
            default:
                ((SearchFragment) this.target).searchBarViews.editText.removeTextChangedListener((ContactSearchLoader) this.owner);
                return;
        }
    }
}
