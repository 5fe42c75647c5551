package app.calllog;

import androidx.activity.OnBackPressedCallback;

/**
 * Registered while call-log rows are selected: back clears the selection instead of leaving the
 * screen.
 */
public final class SelectionBackCallback extends OnBackPressedCallback {
    public final CallLogFragment fragment;

    /**
     * The kind argument is not kept; only the fragment is stored.
     */
    public SelectionBackCallback(int kind, CallLogFragment fragment) {
        // Created enabled, so back is taken over as soon as the callback is registered.
        super(true);
        this.fragment = fragment;
    }

    @Override
    public final void handleOnBackPressed() {
        fragment.adapter.clearSelection();
    }
}
