/*
 * Runnable with two unrelated jobs, chosen by kind. Kind 0 is one delivery attempt for a transport
 * context: it cleans up the event store in a critical section, then logs and updates state when a
 * network is connected, or otherwise schedules attempt + 1 from inside a RescheduleCallback
 * critical section. Any other kind redraws one widget and then finishes a broadcast's
 * PendingResult. The field types depend on kind, since target, extra and callback are cast
 * differently in each branch, and attempt also serves as the widget id.
 */
package scheduling;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import zendevex.zendevex.widget.Widget2x2;

import utils.WidgetUtils;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationException;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

import java.util.Objects;

public final class DelayedTask implements Runnable {
    public final Object callback;
    public final int kind;
    public final Object target;
    public final Object extra;
    public final int attempt;

    public DelayedTask(Object target, Object extra, int attempt, Object callback, int kind) {
        this.kind = kind;
        this.target = target;
        this.extra = extra;
        this.attempt = attempt;
        this.callback = callback;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                TransportContext transportContext = (TransportContext) this.extra;
                Runnable runnable = (Runnable) this.callback;
                EventBackend backend = (EventBackend) this.target;
                // The guard is cast to SQLiteEventStore below, so the backend's transactor must be
                // one.
                SynchronizationGuard transactor = backend.transactor;
                int attempt = this.attempt;
                try {
                    EventStore storage = backend.storage;
                    Objects.requireNonNull(storage);
                    ((SQLiteEventStore) transactor).runCriticalSection(storage::cleanUp);
                    Context context = backend.context;
                    NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
                    if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                        backend.logAndUpdateState(transportContext, attempt);
                    } else {
                        ((SQLiteEventStore) transactor).runCriticalSection(new RescheduleCallback(backend, transportContext, attempt));
                    }
                    return;
                } catch (SynchronizationException e) {
                    // A failed critical section still queues the next attempt, one number higher.
                    backend.jobScheduler.schedule(transportContext, attempt + 1, false);
                    return;
                } finally {
                    // Runs on every path: after success, after rescheduling, or after a
                    // SynchronizationException.
                    runnable.run();
                }
            default:
                int defaultZero = Widget2x2.DEFAULT_ZERO;
                WidgetUtils.updateWidgets((Context) this.target, (AppWidgetManager) this.extra, new int[]{this.attempt});
                try {
                    ((BroadcastReceiver.PendingResult) this.callback).finish();
                    return;
                } catch (IllegalStateException e) {
                    return;
                }
        }
    }
}
