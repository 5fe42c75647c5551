/*
 * Receives the system's widget broadcasts for this widget. Updates and option changes move off the
 * main thread through goAsync, and the PendingResult is handed to a task run on the app executor.
 * Deletes and restores keep two per-widget preference entries, each keyed by a prefix plus the
 * widget id, in step with the ids. On Android N and above, enabling runs a background task and
 * disabling cancels the unique work that schedule enqueues.
 */
package zendevex.zendevex.widget;

import updates.WidgetUpdateTask;

import scheduling.DelayedTask;

import utils.WidgetUtils;

import app.dialer.AppExecutors;

import app.call.notify.BackgroundTask;

import androidx.work.OperationKt;
import androidx.work.impl.utils.CancelWorkRunnable;

import kotlin.Unit;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import androidx.work.impl.WorkManagerImpl;

public final class Widget2x2 extends AppWidgetProvider {
  @Override
  public final void onAppWidgetOptionsChanged(
      Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
    // goAsync lets the broadcast outlive this method. The broadcast stays open until the
    // PendingResult is finished, which is left to the task.
    PendingResult pendingResult = goAsync();
    AppExecutors.executor.execute(new DelayedTask(context, appWidgetManager, appWidgetId, pendingResult, 1));
  }

  @Override
  public final void onDeleted(Context context, int[] appWidgetIds) {
    SharedPreferences preferences = WidgetUtils.getPreferences(context);
    SharedPreferences.Editor editor = preferences.edit();
    // Both saved entries are removed for every deleted id; an empty id array applies an empty
    // edit.
    for (int id : appWidgetIds) {
      editor.remove("lookup" + id);
      editor.remove("AvatarRoundWidget" + id);
    }
    editor.apply();
  }

  @Override
  public final void onEnabled(Context context) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      AppExecutors.executor.execute(new BackgroundTask(context, 2));
    }
  }

  @Override
  public final void onDisabled(Context context) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      WorkManagerImpl workManager = WorkManagerImpl.getInstance(context);
      // Cancels the unique work named "WorkUpdateWidgets", the same name that schedule uses.
      OperationKt.launchOperation(
          workManager.getConfiguration().getTracer(),
          "CancelWorkByName_".concat("WorkUpdateWidgets"),
          workManager.getWorkTaskExecutor().getSerialTaskExecutor(),
          () -> { CancelWorkRunnable.forNameInline("WorkUpdateWidgets", workManager); return Unit.INSTANCE; });
    }
  }

  @Override
  public final void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
    SharedPreferences preferences = WidgetUtils.getPreferences(context);
    SharedPreferences.Editor editor = preferences.edit();
    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
    final Bundle bundle = new Bundle(1);
    bundle.putBoolean(AppWidgetManager.OPTION_APPWIDGET_RESTORE_COMPLETED, true);

    // Old and new ids are paired by position, so newWidgetIds must be at least as long as
    // oldWidgetIds. Example: old id 5 and new id 12 move lookup5 to lookup12.
    for (int index = 0, n = oldWidgetIds.length; index < n; index++) {
      int oldWidgetId = oldWidgetIds[index];
      int newWidgetId = newWidgetIds[index];
      // A missing old entry yields null, and putString with a null value removes the new key.
      String oldLookup = preferences.getString("lookup" + oldWidgetId, null);
      String oldAvatarRoundWidget = preferences.getString("AvatarRoundWidget" + oldWidgetId, null);

      editor.remove("lookup" + oldWidgetId);
      editor.putString("lookup" + newWidgetId, oldLookup);

      editor.remove("AvatarRoundWidget" + oldWidgetId);
      editor.putString("AvatarRoundWidget" + newWidgetId, oldAvatarRoundWidget);

      // One Bundle is reused to set the restore-completed option on each new id.
      appWidgetManager.updateAppWidgetOptions(newWidgetId, bundle);
    }
    editor.apply();
  }

  @Override
  public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    PendingResult pendingResult = goAsync();
    AppExecutors.executor.execute(new WidgetUpdateTask(context, appWidgetManager, appWidgetIds, pendingResult, 2));
  }

  public static final int DEFAULT_ZERO = 0;
}
