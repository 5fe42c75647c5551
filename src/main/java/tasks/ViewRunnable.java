package tasks;

import android.view.View;

import zendevex.zendevex.views.ContentLoadingProgressBar;
import zendevex.zendevex.views.RecyclerViewIndex;

/**
 * A task posted for a view; kind picks what it does to the view: 6 shows a
 * ContentLoadingProgressBar, 7 ends a RecyclerViewIndex's highlight.
 */
public final class ViewRunnable implements Runnable {
    public final int kind;
    public final View view;

    public ViewRunnable(int kind, View view) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public void run() {
        // A kind other than 6 or 7 does nothing.
        switch (kind) {
            // Each case casts view. A kind posted with a view of another type throws
            // ClassCastException.
            case 6: {
                // The delayed show of a ContentLoadingProgressBar (CallLogFragment posts it while
                // nothing has loaded; the first result hides the bar).
                ContentLoadingProgressBar bar = (ContentLoadingProgressBar) view;
                bar.pendingHide = false;
                bar.setVisibility(View.VISIBLE);
                break;
            }
            case 7: {
                // The index strip's highlight of the sections on screen ends 1.5 s after
                // scrolling: every label draws plain again.
                RecyclerViewIndex index = (RecyclerViewIndex) view;
                // Both ranges are reset to 0..0, the state with no sections marked.
                index.visibleRange.x = 0f;
                index.visibleRange.y = 0f;
                index.lastRange.x = 0f;
                index.lastRange.y = 0f;
                // Changing the fields draws nothing by itself; invalidate asks for the redraw.
                index.invalidate();
                break;
            }
        }
    }
}
