package app.util;

import app.call.notify.CallButtonsFragment;
import app.call.notify.CallTracker;
import app.dialer.AppExecutors;
import app.dialer.DateTimeUtils;

/**
 * The in-call timer (kind 5): shows the time since the call connected on the end button and runs
 * again at the next whole second.
 */
public final class CallTimerTask implements Runnable {
    public final int kind;
    public final CallButtonsFragment fragment;

    public CallTimerTask(int kind, CallButtonsFragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Dropping any pending post first keeps exactly one timer chained, however run() was
        // triggered.
        AppExecutors.mainHandler.removeCallbacks(this);
        CallTracker call = fragment.currentCall;
        long elapsed = call != null ? call.elapsedSinceConnect() : -1L;
        // -1 means not connected yet: the button keeps its text and the timer checks every second.
        if (elapsed != -1L && fragment.endCallButton != null) {
            // Whole seconds: 3250 ms shows as 3 seconds.
            fragment.endCallButton.setText(DateTimeUtils.formatDuration(elapsed / 1000));
        }
        // The next run lands on the next whole second: at 3250 ms elapsed it runs in 750 ms, when
        // the shown value changes.
        AppExecutors.mainHandler.postDelayed(this, elapsed == -1L ? 1000L : 1000L - elapsed % 1000L);
    }
}
