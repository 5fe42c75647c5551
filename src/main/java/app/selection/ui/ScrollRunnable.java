/*
 * Throttles redraws of a RecyclerViewIndex to at most one per 64 ms on the main handler. Each run
 * either reposts itself for the end of the current window, or copies the view's visible range into
 * its last-drawn range, invalidates the view and stamps the time.
 */
package app.selection.ui;

import android.os.Handler;
import android.os.SystemClock;

import kotlin.jvm.internal.Intrinsics;
import app.dialer.AppExecutors;
import zendevex.zendevex.views.RecyclerViewIndex;

public final class ScrollRunnable implements Runnable
{
    public final RecyclerViewIndex view;
    /**
     * Uptime of the last redraw; 0 at first, so the first run after 64 ms of uptime draws at once.
     */
    public long lastRunTime;
    public boolean scheduled;
    
    public ScrollRunnable(final RecyclerViewIndex view) {
        this.view = view;
    }
    
    @Override
    public final void run() {
        final long uptimeMillis = SystemClock.uptimeMillis();
        final long lastRunTime = this.lastRunTime;
        // If fewer than 64 ms have passed since lastRunTime, repost for lastRunTime + 64 instead of
        // redrawing now.
        if (uptimeMillis < 64L + lastRunTime) {
            this.scheduled = true;
            final Handler mainHandler = AppExecutors.mainHandler;
            // Example: last redraw at 1000 and a run at 1030, so it is reposted for 1064.
            mainHandler.postAtTime(this, lastRunTime + 64L);
            if (!this.scheduled) {
                this.scheduled = true;
                mainHandler.postAtTime(this, this.lastRunTime + 64L);
            }
            return;
        }
        this.scheduled = false;
        final RecyclerViewIndex view = this.view;
        // Both branches leave lastRange equal to visibleRange; when updateVisibleRange reports a
        // change, the copy is skipped if they already match.
        if (view.updateVisibleRange()) {
            final PointFloat lastRange = view.lastRange;
            final PointFloat visibleRange = view.visibleRange;
            if (!Intrinsics.areEqual(visibleRange, lastRange)) {
                lastRange.x = visibleRange.x;
                lastRange.y = visibleRange.y;
            }
        }
        else {
            final PointFloat lastRange = view.lastRange;
            final PointFloat visibleRange = view.visibleRange;
            lastRange.x = visibleRange.x;
            lastRange.y = visibleRange.y;
        }
        view.invalidate();
        // Stamped after invalidate, so the next 64 ms window starts from the end of this run.
        this.lastRunTime = SystemClock.uptimeMillis();
    }
}
