package app.call.notify;

/**
 * Reports a debounced tilt change (kind 4): the pending orientation becomes the current one and the
 * screen monitor checks the proximity lock again.
 */
public final class OrientationTask implements Runnable {
    public final int kind;
    public final OrientationListener listener;

    public OrientationTask(int kind, OrientationListener listener) {
        this.kind = kind;
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.lastOrientation = listener.pendingOrientation;
        // The pending value is consumed: copied, then reset to 0.
        listener.pendingOrientation = 0;
        // Runs after lastOrientation is updated, so the check sees the new value.
        listener.callback.scheduleDisplayCheck();
    }
}
