/*
 * Holds the three references needed to undo one scroll-listener registration when an observed
 * lifecycle reaches onDestroy.
 */
package app.contacts.ui;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import app.selection.ui.BottomBarScrollBehavior;

/**
 * Lifecycle observer that, on onDestroy() (the view's end, not a stop), detaches a scroll listener from a RecyclerView and clears the
 * top bar's matching reference.
 */
public final class ListenerRemover implements DefaultLifecycleObserver {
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

    /**
     * Only onDestroy acts; the other lifecycle callbacks do nothing.
     */
    @Override
    public void onStart(LifecycleOwner owner) {
        return;
    }

    @Override
    public void onStop(LifecycleOwner owner) {
        return;
    }

    @Override
    public void onPause(LifecycleOwner owner) {
        return;
    }

    @Override
    public void onResume(LifecycleOwner owner) {
        return;
    }

    @Override
    public void onCreate(LifecycleOwner owner) {
        return;
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        // Removes the listener from the RecyclerView first. RecyclerView ignores the removal of a
        // listener that is not registered.
        BottomBarScrollBehavior listener = this.listener;
        this.recyclerView.removeOnScrollListener(listener);

        TopBarFragment topBar = this.fragment;
        // The field is cleared only if the bar still points at this listener, so a newer listener
        // set by another screen is kept.
        if (topBar.recyclerScrollListener == listener) {
            topBar.recyclerScrollListener = null;
        }
    }
}
