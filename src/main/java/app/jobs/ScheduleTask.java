/*
 * Runs one of two background jobs chosen by kind, and id means something different in each. Kind 0
 * hands out the next JobScheduler id from a counter in the WorkDatabase preferences and treats id
 * as the largest allowed value. Any other kind redraws the app widget with that id: it builds
 * RemoteViews for each reported size through WidgetUpdater.buildViews, pushes them to
 * AppWidgetManager and reports any failure.
 */
package app.jobs;

import app.dialer.AccountUtils;
import app.dialer.DialerUtils;
import app.session.WidgetUpdater;
import app.widget.WidgetConfigs;

import android.appwidget.AppWidgetManager;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.SizeF;
import android.widget.RemoteViews;

import androidx.collection.ArrayMap;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.model.Preference;
import androidx.work.impl.model.PreferenceDao;

import reporting.ErrorReporter;

import kotlin.Unit;

import zendevex.zendevex.widget.Widget2x2;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

public final class ScheduleTask implements Callable {
    public final int kind;
    public final Object target;
    /**
     * Upper bound of the job id range for kind 0; the app widget id for any other kind.
     */
    public final int id;

    public ScheduleTask(int id, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.id = id;
    }

    @Override
    public final Object call() {
        Object target = this.target;
        int id = this.id;
        switch (this.kind) {
            case 0:
                DatabaseHolder databaseHolder = (DatabaseHolder) target;
                WorkDatabase workDatabase = databaseHolder.database;
                PreferenceDao preferenceStore = workDatabase.preferenceDao();
                Long stored = preferenceStore.getLongValue("next_job_scheduler_id");
                int current = stored != null ? (int) stored.longValue() : 0;
                // Advances the counter, wrapping to 0 after Integer.MAX_VALUE.
                int next = current == Integer.MAX_VALUE ? 0 : current + 1;
                workDatabase.preferenceDao().insertPreference(new Preference("next_job_scheduler_id", (long) next));
                // Ids outside [0, id] restart the sequence
                if (current < 0 || current > id) {
                    PreferenceDao resetStore = databaseHolder.database.preferenceDao();
                    resetStore.insertPreference(new Preference("next_job_scheduler_id", 1L));
                    current = 0;
                }
                return Integer.valueOf(current);
            default:
                WidgetUpdater updater = (WidgetUpdater) target;
                AppWidgetManager appWidgetManager = updater.appWidgetManager;
                try {
                    // These are the widget's reported sizes; an empty list leaves the widget
                    // untouched, and the method still returns Unit.
                    List sizes = AccountUtils.getWidgetSizes(appWidgetManager, id);
                    if (!sizes.isEmpty()) {
                        SharedPreferences sharedPreferences = updater.preferences.get();
                        String lookup = sharedPreferences.getString("lookup" + id, null);
                        int widgetDefault = Widget2x2.DEFAULT_ZERO;
                        int[] settings = WidgetConfigs.loadValues(sharedPreferences, id);
                        // Only the value 4 in the first loaded setting keeps each size's own width
                        // and height; any other value makes the size square.
                        boolean keepAspect = settings[0] == 4;
                        ArrayMap viewsBySize = new ArrayMap(sizes.size());
                        int[] pxSize = new int[2];
                        Iterator it = sizes.iterator();
                        while (true) {
                            if (it.hasNext()) {
                                SizeF sizeF = (SizeF) it.next();
                                // Each side is rounded up after conversion through DialerUtils.px.
                                // When aspect is not kept, both sides become the smaller one, so
                                // 300 by 450 becomes 300 by 300.
                                pxSize[0] = (int) Math.ceil(DialerUtils.px(sizeF.getWidth()));
                                pxSize[1] = (int) Math.ceil(DialerUtils.px(sizeF.getHeight()));
                                if (!keepAspect) {
                                    int min = Math.min(pxSize[0], pxSize[1]);
                                    pxSize[1] = min;
                                    pxSize[0] = min;
                                }
                                // A side below 1 reports the whole size list and stops without
                                // calling updateAppWidget, so the widget keeps its previous views.
                                if (pxSize[0] >= 1 && pxSize[1] >= 1) {
                                    viewsBySize.put(sizeF, updater.buildViews(pxSize, lookup, id, settings));
                                } else {
                                    ErrorReporter.get().report(new Exception("dpSizes=" + sizes));
                                    break;
                                }
                            } else {
                                // API 31 and later take a map from size to views. The older branch
                                // uses only the first two sizes, so it needs at least two; a
                                // shorter list makes get(1) throw into the catch below.
                                if (Build.VERSION.SDK_INT >= 31) {
                                    appWidgetManager.updateAppWidget(id, new RemoteViews(viewsBySize));
                                } else {
                                    // Older releases take a landscape/portrait pair
                                    appWidgetManager.updateAppWidget(id, new RemoteViews((RemoteViews) viewsBySize.get((SizeF) sizes.get(0)), (RemoteViews) viewsBySize.get((SizeF) sizes.get(1))));
                                }
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception while sizing, building or updating shows a message and is
                    // reported, and the method still returns Unit.
                    AccountUtils.showMessage(2131820576, null);
                    ErrorReporter.get().report(e);
                }
                return Unit.INSTANCE;
        }
    }
}
