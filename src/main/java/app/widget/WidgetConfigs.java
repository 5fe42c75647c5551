package app.widget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;

import app.dialer.AppSettings;

/**
 * Settings of the 2x2 contact widgets, kept in the "widget_config" preferences per widget id.
 */
public abstract class WidgetConfigs {

    /** The id of the widget that a configure intent is for. */
    public static int getWidgetId(Intent intent) {
        // Without the extra, the result is INVALID_APPWIDGET_ID (0).
        return intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
    }

    /**
     * The avatar shape of one widget ({mode, four corner values, extra}): its own saved values,
     * else the last values saved for any widget, else the contacts list's shape.
     */
    public static int[] loadValues(SharedPreferences settings, int widgetId) {
        // Per-widget key, e.g. widget 12 reads "AvatarRoundWidget12".
        int[] values = AppSettings.readIntArray(settings, "AvatarRoundWidget" + widgetId);
        if (values == null) {
            values = AppSettings.readIntArray(settings, "AvatarRoundWidget");
        }
        // The list's shape is cloned, so a caller changing the array cannot alter it. Saved arrays
        // are returned as read.
        return values != null ? values : AppSettings.getAvatarRoundList(0).clone();
    }
}
