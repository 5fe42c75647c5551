package tasks;

import android.view.View;

import zendevex.zendevex.views.ContentLoadingProgressBar;

/**
 * A task posted for a view; kind picks what it does to the view.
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
        switch (kind) {
            case 6: {
                // The delayed hide of a ContentLoadingProgressBar.
                ContentLoadingProgressBar bar = (ContentLoadingProgressBar) view;
                bar.pendingHide = false;
                bar.setVisibility(View.GONE);
                break;
            }
        }
    }
}
