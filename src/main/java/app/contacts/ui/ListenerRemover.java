package app.contacts.ui;

import androidx.recyclerview.widget.RecyclerView;

import app.selection.ui.BottomBarScrollBehavior;

import java.util.ArrayList;

/**
 * Lifecycle observer that, on n(), detaches a scroll listener from a RecyclerView and clears the
 * top bar's matching reference.
 */
public final class ListenerRemover implements androidx.lifecycle.e {
    public final RecyclerView recyclerView;
    public final BottomBarScrollBehavior listener;
    public final TopBarFragment fragment;

    public ListenerRemover(
            TopBarFragment fragment,
            RecyclerView recyclerView,
            BottomBarScrollBehavior listener
    ) {
        this.fragment = fragment;
        this.recyclerView = recyclerView;
        this.listener = listener;
    }

    @Override
    public void a() {
        return;
    }

    @Override
    public void b() {
        return;
    }

    @Override
    public void d() {
        return;
    }

    @Override
    public void g() {
        return;
    }

    @Override
    public void i() {
        return;
    }

    @Override
    public void n() {
        BottomBarScrollBehavior listener = this.listener;
        RecyclerView recyclerView = this.recyclerView;
        // The scroll listener list may be null if no listener was ever added.
        ArrayList scrollListeners = recyclerView.j0_3;
        if (scrollListeners != null) {
            scrollListeners.remove(listener);
        }

        TopBarFragment topBar = this.fragment;
        BottomBarScrollBehavior recyclerScrollListener = topBar.recyclerScrollListener;
        // The top bar's field is cleared only if it still points at this listener, so a newer
        // binding is left in place.
        if (recyclerScrollListener == listener) {
            topBar.recyclerScrollListener = null;
        }
    }
}
