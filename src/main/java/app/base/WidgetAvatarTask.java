/*
 * Copies one set of avatar values into the widget preferences, under the key of each placed 2x2
 * widget and under the plain key, then asks the placed widgets to redraw. The array is passed to
 * AppSettings.fillUniformArray before any write, so every key stores the array as that call leaves
 * it.
 */
package app.base;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;

import app.dialer.AppSettings;
import utils.WidgetUtils;
import zendevex.zendevex.MyApp;
import zendevex.zendevex.widget.Widget2x2;

/**
 * Kind 1: gives every 2x2 widget the avatar values of the widget form (AvatarSettingsFragment)
 * and redraws them.
 */
public final class WidgetAvatarTask implements Runnable {
    public final int kind;
    public final int[] values;

    public WidgetAvatarTask(int kind, int[] values) {
        this.kind = kind;
        this.values = values;
    }

    @Override
    public void run() {
        Context context = MyApp.instance;
        SharedPreferences settings = context.getSharedPreferences("widget_config", Context.MODE_PRIVATE);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] ids = manager.getAppWidgetIds(new ComponentName(context, Widget2x2.class));
        AppSettings.fillUniformArray(values);
        for (int id : ids) {
            AppSettings.writeIntArray(settings, "AvatarRoundWidget" + id, values);
        }
        // The plain key is written even when no widget is placed.
        AppSettings.writeIntArray(settings, "AvatarRoundWidget", values);
        // With no placed widgets there is nothing to redraw, so the update call is skipped.
        if (ids.length != 0) {
            WidgetUtils.updateWidgets(context, manager, ids);
        }
    }
}
