/*
 * Cleans the app's cache directory through WorkManager. scheduleCleanup enqueues one-time unique
 * work named "WorkCleanCache" after a delay. doWork deletes files that are at least a day old,
 * then calls scheduleCleanup again for the moment the youngest remaining file turns a day old.
 * Because doWork reschedules with REPLACE under the same name, its new run takes the place of any
 * pending one.
 */
package zendevex.zendevex;

import androidx.work.impl.model.WorkSpec;

import androidx.work.impl.utils.NetworkRequestCompat;

import android.content.Context;
import android.os.Build;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.File;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import androidx.work.WorkRequest;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;

import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;

import androidx.work.impl.WorkContinuationImpl;
import androidx.work.impl.WorkManagerImpl;

public final class WorkCleanCache extends Worker {

    /**
     * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000.
     */
    private static final long TIME_INTERVAL = 24 * 60 * 60 * 1000;

    public WorkCleanCache(Context context, WorkerParameters workerParameters) {
        super(context, workerParameters);
    }

    /**
     * Enqueues unique work named "WorkCleanCache" after delayMillis ms; keepExisting keeps an
     * existing entry with that name (KEEP) instead of replacing it (REPLACE).
     */
    public static void scheduleCleanup(long delayMillis, boolean keepExisting) {
        // No network is required, and the trigger set is empty on both sides of the SDK check.
        Constraints constraints = new Constraints(
                new NetworkRequestCompat(null),
                NetworkType.NOT_REQUIRED,
                true,
                false,
                false,
                false,
                -1L,
                -1L,
                Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? SetsKt.emptySet() : CollectionsKt.toSet(new LinkedHashSet())
        );

        WorkRequest.Builder builder = new OneTimeWorkRequest.Builder(WorkCleanCache.class);
        // The constraints are written straight into the builder's WorkSpec, so build() must come
        // after this assignment for the request to carry them.
        WorkSpec workSpec = builder.getWorkSpec$work_runtime_release();
        workSpec.constraints = constraints;
        OneTimeWorkRequest request = (OneTimeWorkRequest) ((OneTimeWorkRequest.Builder) builder.setInitialDelay(delayMillis, TimeUnit.MILLISECONDS)).build();

        // Uses MyApp.instance, which MyApp.onCreate sets, so this can only run once the
        // application has been created.
        WorkManagerImpl workManager = WorkManagerImpl.getInstance(MyApp.instance);
        // doWork reschedules with false (REPLACE); a vCard share (TaskRunner) passes true (KEEP).
        ExistingWorkPolicy policy = keepExisting ? ExistingWorkPolicy.KEEP : ExistingWorkPolicy.REPLACE;

        workManager.getClass();

        List requests = Collections.singletonList(request);
        // A named continuation with a policy, holding this single request, enqueues it as unique
        // work under "WorkCleanCache".
        WorkContinuationImpl continuation = new WorkContinuationImpl(workManager, "WorkCleanCache", policy, requests);
        continuation.enqueue();
    }

    // Deletes cache files older than a day and schedules the next run for the oldest remaining one.
    @Override
    public final Result doWork() {
        File[] cacheFiles = getApplicationContext().getCacheDir().listFiles();
        // Long.MAX_VALUE stays only if no file younger than a day was seen.
        long smallestAge = Long.MAX_VALUE;
        for (File file : cacheFiles) {
            long age = System.currentTimeMillis() - file.lastModified();
            if (age >= TIME_INTERVAL) {
                // The result of delete is ignored, and a deleted file is not counted for
                // rescheduling.
                file.delete();
            } else if (smallestAge > age) {
                smallestAge = age;
            }
        }
        // If no file younger than a day was seen, nothing is scheduled, and the next cleanup comes
        // only from another scheduleCleanup call. For example, a file 20 hours old has an age of
        // 72,000,000 ms, so the next run comes 14,400,000 ms (4 hours) later.
        if (smallestAge != Long.MAX_VALUE) {
            scheduleCleanup(TIME_INTERVAL - smallestAge, false);
        }
        return Result.success();
    }
}
