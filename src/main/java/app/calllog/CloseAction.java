package app.calllog;

import app.search.SearchFragment;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.FragmentManager;

/**
 * Back on the search screen, from the system or from its back arrow: first clears a selection of
 * results, then closes the search.
 */
public final class CloseAction extends OnBackPressedCallback {
    public final SearchFragment fragment;

    public CloseAction(int kind, SearchFragment fragment) {
        // Enabled from creation, so back is intercepted for as long as the callback is registered.
        super(true);
        this.fragment = fragment;
    }

    @Override
    public final void handleOnBackPressed() {
        handleBack();
    }

    public final void handleBack() {
        SearchFragment fragment = this.fragment;
        // With a selection, one back press only clears it; a second press closes the search.
        if (!fragment.adapter.selectedIds.isEmpty()) {
            fragment.adapter.clearSelection();
        } else {
            // Inclusive, so the "fragmentSearch" entry itself is popped along with everything
            // above it.
            fragment.getParentFragmentManager().popBackStack("fragmentSearch",
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }
}
