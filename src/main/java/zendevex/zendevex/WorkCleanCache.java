package zendevex.zendevex;

import model.WorkSpec;

import workutils.NetworkRequestCompat;

import android.content.Context;
import android.os.Build;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.File;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import request.WorkRequestBuilder;

import collections.ContentUriUtils;
import collections.EmptySets;

import work.Constraints;
import work.OneTimeWorkRequest;
import work.OneTimeWorkRequestBuilder;
import work.Result;

import workimpl.WorkContinuationImpl;
import workimpl.WorkManagerImpl;

public final class WorkCleanCache extends Worker {

    /**
     * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000.
     */
    private static final long TIME_INTERVAL = 24 * 60 * 60 * 1000;

    public WorkCleanCache(Context context, WorkerParameters workerParameters) {
        super(context, workerParameters);
    }

    /**
     * Enqueues unique work named "WorkCleanCache" after j ms; z selects policy 2 instead of 1 for
     * an existing entry with that name.
     */
    public static void scheduleCleanup(long j, boolean z) {
        Constraints constraints = new Constraints(
                new NetworkRequestCompat(null),
                1,
                true,
                false,
                false,
                false,
                -1L,
                -1L,
                Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? EmptySets.EMPTY : ContentUriUtils.toSet(new LinkedHashSet())
        );

        WorkRequestBuilder builder = new OneTimeWorkRequestBuilder(WorkCleanCache.class);
        WorkSpec workSpec = (WorkSpec) builder.workSpec;
        workSpec.constraints = constraints;
        OneTimeWorkRequest build = (OneTimeWorkRequest) ((OneTimeWorkRequestBuilder) builder.setInitialDelay(j, TimeUnit.MILLISECONDS)).build();

        WorkManagerImpl workManager = WorkManagerImpl.getInstance(MyApp.instance);
        // Both callers pass false for the rescheduling case, giving policy 1.
        int i2 = z ? 2 : 1;

        workManager.getClass();

        List list = Collections.singletonList(build);
        WorkContinuationImpl continuation = new WorkContinuationImpl(workManager, "WorkCleanCache", i2, list);
        continuation.enqueue();
    }

    // Deletes cache files older than a day and schedules the next run for the oldest remaining one.
    @Override
    public final Result doWork() {
        // listFiles can return null if the cache directory can't be read; the loop below then
        // throws.
        File[] listFiles = getApplicationContext().getCacheDir().listFiles();
        long smallestAge = Long.MAX_VALUE;
        for (File file : listFiles) {
            // A file with a future modification time gets a negative age and is kept.
            long age = System.currentTimeMillis() - file.lastModified();
            if (age >= TIME_INTERVAL) {
                file.delete();
            } else if (smallestAge > age) {
                smallestAge = age;
            }
        }
        // Stays at Long.MAX_VALUE when every file was deleted or the directory was empty, so
        // nothing is rescheduled.
        if (smallestAge != Long.MAX_VALUE) {
            // Example: the youngest file is 6 hours old, so the next run comes in 18 hours, when
            // it turns one day old.
            scheduleCleanup(TIME_INTERVAL - smallestAge, false);
        }
        return new Result();
    }
}
