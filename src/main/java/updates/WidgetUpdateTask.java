package updates;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;

import utils.WidgetUtils;

/**
 * Redraws widgets off the main thread for a widget broadcast, then ends the broadcast (kind 2:
 * Widget2x2.onUpdate).
 */
public final class WidgetUpdateTask implements Runnable {
    public final int kind;
    public final Context context;
    public final AppWidgetManager appWidgetManager;
    public final int[] appWidgetIds;
    public final BroadcastReceiver.PendingResult pendingResult;

    /**
     * Here kind is the last parameter, unlike the other tasks. Run never reads it.
     */
    public WidgetUpdateTask(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds,
            BroadcastReceiver.PendingResult pendingResult, int kind) {
        this.kind = kind;
        this.context = context;
        this.appWidgetManager = appWidgetManager;
        this.appWidgetIds = appWidgetIds;
        this.pendingResult = pendingResult;
    }

    @Override
    public void run() {
        // Runs on the thread that runs this task. An empty id array draws nothing, but the
        // broadcast is still finished.
        WidgetUtils.updateWidgets(context, appWidgetManager, appWidgetIds);
        // finish() throws IllegalStateException if the result was already finished; the update
        // still counts.
        try {
            // finish comes only after every widget is drawn, since the receiver's process may be
            // stopped once the broadcast has ended.
            pendingResult.finish();
        } catch (IllegalStateException ignored) {
        }
    }
}
