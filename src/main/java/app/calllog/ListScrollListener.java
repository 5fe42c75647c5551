package app.calllog;

import app.dialer.AppExecutors;
import app.dialer.LoaderTask;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Scrolling the call log updates the scroll-to-top button and the top bar's progress, and reads
 * the next page of the log once the last rows come within a page of the bottom.
 */
public final class ListScrollListener extends RecyclerView.OnScrollListener {
    public final CallLogFragment fragment;

    public ListScrollListener(int kind, CallLogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        CallLogFragment fragment = this.fragment;
        fragment.scheduleReload();
        AsyncLoader loader = fragment.adapter.loader;
        // Before the first list arrives there is nothing to read ahead.
        if (loader == null) {
            return;
        }
        // About 30 entries are kept read beyond the last visible row.
        int wanted = fragment.layoutManager.findLastVisibleItemPosition() + 30;
        // minSize only grows; scrolling back up never lowers it.
        if (wanted > loader.minSize) {
            loader.minSize = wanted;
            if (loader.needsLoad()) {
                // The read runs on the background executor, not on the scrolling thread.
                AppExecutors.executor.execute(new LoaderTask(loader, 0));
            }
        }
    }
}
