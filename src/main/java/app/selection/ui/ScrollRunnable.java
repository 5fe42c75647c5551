package app.selection.ui;

import android.os.Handler;
import android.os.SystemClock;

import kotlin.jvm.internal.Intrinsics;
import app.dialer.AppExecutors;
import zendevex.zendevex.views.RecyclerViewIndex;

/**
 * Throttles redraws of a RecyclerViewIndex to at most one per 64 ms after the previous run.
 */
public final class ScrollRunnable implements Runnable
{
    public final RecyclerViewIndex view;
    public long nextTime;
    public boolean scheduled;
    
    public ScrollRunnable(final RecyclerViewIndex view) {
        this.view = view;
    }
    
    @Override
    public final void run() {
        final long uptimeMillis = SystemClock.uptimeMillis();
        final long nextTime = this.nextTime;
        // If fewer than 64 ms have passed since nextTime, repost for nextTime + 64 instead of
        // redrawing now.
        if (uptimeMillis < 64L + nextTime) {
            this.scheduled = true;
            final Handler mainHandler = AppExecutors.mainHandler;
            mainHandler.postAtTime((Runnable)this, nextTime + 64L);
            // scheduled was just set to true, so this branch never runs.
            if (!this.scheduled) {
                this.scheduled = true;
                mainHandler.postAtTime((Runnable)this, this.nextTime + 64L);
            }
            return;
        }
        // Clearing the flag first lets callers schedule again while this pass redraws.
        this.scheduled = false;
        final RecyclerViewIndex view = this.view;
        if (view.updateVisibleRange()) {
            final PointFloat lastRange = view.lastRange;
            final PointFloat visibleRange = view.visibleRange;
            // Copies the visible range into lastRange only when the two differ.
            if (!Intrinsics.areEqual(visibleRange, lastRange)) {
                lastRange.x = visibleRange.x;
                lastRange.y = visibleRange.y;
            }
        }
        else {
            final PointFloat lastRange2 = view.lastRange;
            final PointFloat visibleRange2 = view.visibleRange;
            lastRange2.x = visibleRange2.x;
            lastRange2.y = visibleRange2.y;
        }
        view.invalidate();
        // Stamps this pass so the next run waits another 64 ms from now.
        this.nextTime = SystemClock.uptimeMillis();
    }
}
