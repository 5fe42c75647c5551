package app.common;

import app.search.SearchFragment;

import android.view.View;

import androidx.core.graphics.Insets;

/**
 * Applies the window insets to a screen's views; kind picks the screen (15: the search screen,
 * whose bar sits below the status bar and whose result list ends above the navigation bar or
 * keyboard).
 */
public final class InsetsCallback {
    public final int kind;
    public final Object target;

    public InsetsCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public final void onInsets(View view, Insets insets) {
        // The target must be a SearchFragment, or this cast throws.
        SearchFragment fragment = (SearchFragment) this.target;
        // The bottom inset goes to the result list instead, so the bar itself only clears the
        // status bar and the sides.
        view.setPadding(insets.left, insets.top, insets.right, 0);
        fragment.listView.setPadding(0, 0, 0, insets.bottom);
    }
}
