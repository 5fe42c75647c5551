package utils;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;

import app.jobs.ScheduleTask;
import app.session.WidgetUpdater;

/**
 * The 2x2 widgets' settings ("widget_config": "lookup" + id, "AvatarRoundWidget" + id) and redraw.
 */
public abstract class WidgetUtils {

    public static SharedPreferences getPreferences(Context context) {
        // One file serves every widget; each key ends with the widget id.
        return context.getSharedPreferences("widget_config", Context.MODE_PRIVATE);
    }

    /** Redraws the given widgets, one after another, on the calling thread. */
    public static void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // One updater serves all ids. An empty array creates it but draws nothing.
        WidgetUpdater updater = new WidgetUpdater(context, appWidgetManager);
        for (int appWidgetId : appWidgetIds) {
            // The task is called directly, not submitted, so each redraw ends before the next
            // starts.
            new ScheduleTask(appWidgetId, 1, updater).call();
        }
    }
}
