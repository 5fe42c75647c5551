/*
 * Holds one target and a kind selector, so a single observer class can undo either of two hook-ups
 * when its owner is destroyed.
 */
package app.contacts.ui;

import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import app.selection.ui.SearchWatcher;

/**
 * Lifecycle observer that, on onDestroy, unhooks a scroll listener (kind 0) or a SearchWatcher (any
 * other kind) so the target no longer references its owner.
 */
public final class ViewDetacher implements DefaultLifecycleObserver {
    public final int kind;
    public final Object target;

    public ViewDetacher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Only onDestroy acts; the other callbacks are empty.
     */
    @Override public void onStart(LifecycleOwner owner) {}
    @Override public void onStop(LifecycleOwner owner) {}
    @Override public void onPause(LifecycleOwner owner) {}
    @Override public void onResume(LifecycleOwner owner) {}
    @Override public void onCreate(LifecycleOwner owner) {}
    @Override
    public void onDestroy(LifecycleOwner owner) {
        // The kind must match the target's type: kind 0 needs a NestedScrollView and any other
        // kind a SearchWatcher, or the cast throws at destroy time.
        switch (this.kind) {
            case 0:
            {
                ((NestedScrollView) this.target).setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) null);
                return;
            }
            default:
            {
                final SearchWatcher watcher = (SearchWatcher) this.target;
                // The listener is removed before editText is nulled, since the removal goes
                // through that field.
                watcher.editText.removeTextChangedListener(watcher);
                watcher.editText = null;
                watcher.owner = null;
                watcher.callback = null;
                return;
            }
        }
    }
}
