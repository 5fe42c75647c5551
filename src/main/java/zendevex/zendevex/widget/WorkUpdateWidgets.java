/*
 * Refreshes every placed Widget2x2 from a periodic WorkManager job. schedule builds a 15 minute
 * periodic request that carries a content trigger on the contacts URI. It enqueues the request as
 * unique work named WorkUpdateWidgets with REPLACE, so each call supersedes the earlier job.
 * doWork reads the current widget ids and updates them.
 */
package zendevex.zendevex.widget;

import kotlin.ranges.RangesKt;
import androidx.work.impl.model.WorkSpec;

import androidx.work.impl.utils.NetworkRequestCompat;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.provider.ContactsContract;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import zendevex.zendevex.MyApp;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import androidx.work.WorkRequest;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;

import utils.WidgetUtils;

import androidx.work.Constraints;
import androidx.work.Constraints.ContentUriTrigger;
import androidx.work.ExistingWorkPolicy;
import androidx.work.Logger;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;

import androidx.work.impl.WorkContinuationImpl;
import androidx.work.impl.WorkManagerImpl;

public final class WorkUpdateWidgets extends Worker {

  public WorkUpdateWidgets(Context context, WorkerParameters workerParams) {
    super(context, workerParams);
  }

  public static void schedule(Context context) {
    NetworkRequestCompat networkRequest = new NetworkRequestCompat(null);

    Set<ContentUriTrigger> triggers = new LinkedHashSet<>();
    // true also fires for changes to URIs under the contacts URI.
    triggers.add(new ContentUriTrigger(ContactsContract.Contacts.CONTENT_URI, true));

    // Changes are batched: the job waits 10 s after a change, and at most 30 s in all.
    long triggersContentUpdateDelay = TimeUnit.SECONDS.toMillis(10);
    long triggersMaxContentDelay = TimeUnit.SECONDS.toMillis(30);
    Set contentUriTriggers;

    // Below Android N the trigger set is empty and both delays are -1.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
      contentUriTriggers = SetsKt.emptySet();
      triggersMaxContentDelay = -1;
      triggersContentUpdateDelay = -1;
    } else {
      contentUriTriggers = CollectionsKt.toSet(triggers);
    }
    Constraints constraints = new Constraints(networkRequest, NetworkType.NOT_REQUIRED, false, false, true, false, triggersContentUpdateDelay, triggersMaxContentDelay, contentUriTriggers);
    WorkRequest.Builder periodicBuilder = new PeriodicWorkRequest.Builder(WorkUpdateWidgets.class, 900000L, TimeUnit.MILLISECONDS);
    WorkSpec spec = periodicBuilder.getWorkSpec$work_runtime_release();

    // 15 minute interval, clamped to the minimum interval and flex like the periodic builder does
    long defaultInterval = 900000L;
    // With the fixed 900000 ms input every check passes. The interval stays 900000, and the flex,
    // clamped to the range 300000 to interval, is also 900000, so no warning is logged.
    long durationMillis = TimeUnit.MILLISECONDS.toMillis(900000L);
    String tag = Logger.tagWithPrefix("WorkSpec");
    if (durationMillis < 900000L) {
      Logger.get().warning(tag, "Interval duration lesser than minimum allowed value; Changed to 900000");
    }
    long intervalMillis = durationMillis < 900000L ? 900000L : durationMillis;
    if (durationMillis < 900000L) {
      durationMillis = 900000L;
    }
    if (intervalMillis < 900000L) {
      Logger.get().warning(tag, "Interval duration lesser than minimum allowed value; Changed to 900000");
    }
    spec.intervalDuration = intervalMillis >= 900000L ? intervalMillis : defaultInterval;
    if (durationMillis < 300000L) {
      Logger.get().warning(tag, "Flex duration lesser than minimum allowed value; Changed to 300000");
    }
    if (durationMillis > spec.intervalDuration) {
      Logger.get().warning(tag, "Flex duration greater than interval duration; Changed to " + intervalMillis);
    }
    spec.flexDuration = RangesKt.coerceIn(durationMillis, 300000L, spec.intervalDuration);
    // The constraints go onto the builder's work spec, which build then uses for the request.
    periodicBuilder.getWorkSpec$work_runtime_release().constraints = constraints;

    PeriodicWorkRequest periodicRequest = (PeriodicWorkRequest) periodicBuilder.build();
    WorkManagerImpl workManager = WorkManagerImpl.getInstance(context);
    // REPLACE cancels any existing job under this name, the same name that onDisabled in Widget2x2
    // cancels.
    new WorkContinuationImpl(workManager, "WorkUpdateWidgets", ExistingWorkPolicy.REPLACE, Collections.singletonList(periodicRequest)).enqueue();


  }

  @Override
  public final Result doWork() {
    int defaultZero = Widget2x2.DEFAULT_ZERO;
    MyApp context = MyApp.instance;
    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
    ComponentName componentName = new ComponentName(context, Widget2x2.class);
    // Ids are read fresh on each run, so widgets added after scheduling are included. With none
    // placed, nothing is updated, but the run still reports success.
    int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);

    if (appWidgetIds.length != 0) {
      WidgetUtils.updateWidgets(context, appWidgetManager, appWidgetIds);
    }

    return Result.success();
  }
}
