/*
 * Runs one background job chosen by the integer given to the constructor. Id 0 enqueues a delayed
 * one-off WorkFormatNumbers worker, and ids 1 and 2 schedule widget updates through
 * WorkUpdateWidgets. Id 3 hands a new BackgroundTask with id 4 to a fresh single-thread executor,
 * and any other id writes the app profile with ProfileInstaller. Both fields are final, and run()
 * does its single job and then returns.
 */
package app.call.notify;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import zendevex.zendevex.WorkFormatNumbers;
import zendevex.zendevex.phone.InCallServiceImpl;
import zendevex.zendevex.phone.MissedCallReceiver;
import zendevex.zendevex.widget.Widget2x2;
import zendevex.zendevex.widget.WorkUpdateWidgets;

import androidx.lifecycle.MutableLiveData;
import androidx.profileinstaller.ProfileInstaller;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkRequest;
import androidx.work.impl.WorkContinuationImpl;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.NetworkRequestCompat;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class BackgroundTask implements Runnable
{
    /**
     * Selects the branch in run(). Ids 0 to 3 have their own cases, and every other value,
     * including the 4 that case 3 creates, falls to the default branch.
     */
    public final int taskId;
    public final Context context;
    
    public BackgroundTask(final Context context, int taskId)
    {
        this.taskId = taskId;
        this.context = context;
    }
    
    @Override
    public void run()
    {
        switch(taskId)
        {
            case 0:
            {
                final MutableLiveData callState = InCallServiceImpl.callState;
                NetworkRequestCompat networkRequest = new NetworkRequestCompat(null);
                LinkedHashSet contentUriTriggers = new LinkedHashSet<>();
                // contentUriTriggers never gets entries, so both branches yield an empty set. The
                // API check only chooses between a copy of that set and the library's empty set.
                Set contentTriggers = Build.VERSION.SDK_INT >= 24 ? CollectionsKt.toSet(contentUriTriggers) : SetsKt.emptySet();
                // The arguments are positional and follow the order of the WorkManager Constraints
                // constructor, so swapping two booleans or the two -1 values changes which
                // constraint each one sets.
                Constraints constraints = new Constraints(networkRequest, NetworkType.NOT_REQUIRED, true, false, false, false, -1L, -1L, contentTriggers);
                WorkRequest.Builder builder = new OneTimeWorkRequest.Builder(WorkFormatNumbers.class);
                builder.setConstraints(constraints);
                // The worker becomes eligible to run 4 seconds after it is enqueued.
                OneTimeWorkRequest work = (OneTimeWorkRequest) ((OneTimeWorkRequest.Builder) builder.setInitialDelay(4L, TimeUnit.SECONDS)).build();
                
                WorkManagerImpl workManager = WorkManagerImpl.getInstance(context);
                List requests = Collections.singletonList(work);
                // With the unique name "WorkFormatNumbers" and KEEP, a new request is dropped
                // while one under that name is still pending or running, so repeated triggers
                // inside the 4-second delay collapse into one run.
                new WorkContinuationImpl(workManager, "WorkFormatNumbers", ExistingWorkPolicy.KEEP, requests).enqueue();
                return;
            }
            
            case 1:
                final int nullPhone = MissedCallReceiver.NONE;
                
                if(Build.VERSION.SDK_INT >= 24)
                {
                    // getAppWidgetIds returns an empty array when no Widget2x2 is placed, so
                    // scheduling happens only when at least one such widget exists.
                    if(AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, Widget2x2.class)).length != 0)
                    {
                        WorkUpdateWidgets.schedule(context);
                        return;
                    }
                }
                
                // Reached below API 24 or when no widget is placed; it only obtains the
                // WorkManager instance and enqueues nothing.
                WorkManagerImpl.getInstance(context);
                return;
                
            case 2:
            {
                // Unlike case 1, this schedules with no API or widget check.
                WorkUpdateWidgets.schedule(context);
                return;
            }
            
            case 3:
            {
                // With core size 0, a maximum of 1 and an unbounded queue, the executor starts one
                // worker thread for the queued task. The task with id 4 then writes the profile on
                // that thread instead of the caller's.
                new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue()).
                        execute(new BackgroundTask(context, 4));
                return;
            }
            
            default:
            {
                // Reached for id 4 and for any id outside 0 to 3.
                ProfileInstaller.writeProfile(context);
                return;
            }
        }
        
    }
    
    
}
