/*
 * Runs one of two jobs for an AsyncLoaderViewModel, chosen by mode. Mode 0 runs a background load
 * guarded by a CancellationSignal stored on the owner. Starting a new load cancels the one in
 * flight, and only the newest load posts to the owner's LiveData. Any other mode clears the
 * owner's scheduled flag and submits its immediateTask to the shared executor.
 */
package app.dialer;

import android.os.CancellationSignal;
import android.os.OperationCanceledException;
import android.os.SystemClock;

import reporting.ErrorReporter;

public final class CancelableLoadTask implements Runnable {
    public final AsyncLoaderViewModel owner;
    public final int mode;

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                CancellationSignal signal = new CancellationSignal();
                AsyncLoaderViewModel loader = owner;
                // The swap happens under the owner's lock, so two loads starting at once cannot
                // both keep their signals. The older signal is cancelled before it is replaced.
                synchronized (loader) {
                    CancellationSignal previous = loader.cancellationSignal;
                    if (previous != null) {
                        previous.cancel();
                    }

                    this.owner.cancellationSignal = signal;
                }

                try {
                    Object data = owner.loadInBackground(signal);
                    loader = owner;
                    synchronized (loader) {
                        AsyncLoaderViewModel model = this.owner;
                        // Only the load whose signal is still current posts its data through
                        // postValue and records lastRunTime when minInterval is nonzero. A load
                        // superseded in the meantime goes to deliverResult instead.
                        if (signal == model.cancellationSignal) {
                            model.cancellationSignal = null;
                            if (model.minInterval != 0L) {
                                model.lastRunTime = SystemClock.uptimeMillis();
                            }
                            owner.liveData.postValue(data);
                            return;
                        }
                    }
                    owner.deliverResult(data);
                } catch (Exception e) {
                    // The signal is checked again under the lock, because another load can replace
                    // it between the two reads.
                    if (signal == owner.cancellationSignal) {
                        loader = owner;
                        synchronized (loader) {
                            AsyncLoaderViewModel model = owner;
                            if (signal == model.cancellationSignal) {
                                model.cancellationSignal = null;
                            }
                        }
                    }

                    // Cancellation, thrown directly or wrapped as the cause, is expected and not
                    // reported. Every other failure is reported, wrapped with a fixed message.
                    if ((e instanceof OperationCanceledException) ||
                            ((e instanceof Exception) && e.getCause() instanceof OperationCanceledException)) {
                    }
                    else {
                        ErrorReporter.getInstance().report(new Exception("ViewModelCancelationSignal", e));
                    }
                }

                return;
            }

            default: {
                this.owner.scheduled = false;
                AppExecutors.executor.execute(this.owner.immediateTask);
            }
        }
    }

    public CancelableLoadTask(AsyncLoaderViewModel loader, int mode) {
        this.mode = mode;
        owner = loader;
    }
}
