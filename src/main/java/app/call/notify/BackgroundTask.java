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

import E0.o_2;
import F0.j_2;
import k0.s_2;
import k2.f_2;
import k2.p_2;
import v0.e;
import v0.w_2;
import v0.x_2;
import w0.n_2;
import w0.q_2;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * One runnable for several background jobs, chosen by taskId; ids above 3 fall to the default
 * branch.
 */
public final class BackgroundTask implements Runnable
{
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
                final androidx.lifecycle.C_2 callState = InCallServiceImpl.callState;
                j_2 networkRequest = new j_2(null);
                LinkedHashSet workMediaTags = new LinkedHashSet<>();
                // Content triggers are only supported from API 24; earlier releases get the empty
                // set.
                Set contentTriggers = Build.VERSION.SDK_INT >= 24 ? f_2.h0(workMediaTags) : p_2.b;
                e constraints = new e(networkRequest, 1, true, false, false, false, -1L, -1L, contentTriggers);
                s_2 builder = new w_2(WorkFormatNumbers.class);
                ((o_2) builder.b).j = constraints;
                // The one-off format job runs after a 4 second delay and is queued as unique work
                // under "WorkFormatNumbers".
                x_2 work = (x_2) ((w_2) builder.g(4L, TimeUnit.SECONDS)).b();
                
                q_2 worker = q_2.Q(context);
                List workQueue = Collections.singletonList(work);
                new n_2(worker, "WorkFormatNumbers", 2, workQueue).T();
                return;
            }
            
            case 1:
                final int nullPhone = MissedCallReceiver.NONE;
                
                if(Build.VERSION.SDK_INT >= 24)
                {
                    final int widgetLoaded = Widget2x2.LOADED;
                    
                    // Widget updates are scheduled only on API 24+ when at least one 2x2 widget
                    // exists; otherwise only the work manager instance is obtained.
                    if(AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, Widget2x2.class)).length != 0)
                    {
                        WorkUpdateWidgets.schedule(context);
                        return;
                    }
                }
                
                q_2.Q(context);
                return;
                
            case 2:
            {
                final int widgetLoaded = Widget2x2.LOADED;
                WorkUpdateWidgets.schedule(context);
                return;
            }
            
            case 3:
            {
                // Task 3 hands task 4 to a fresh single-thread executor whose thread does not wait
                // once idle, so task 4 reaches the default branch.
                new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue()).
                        execute(new BackgroundTask(context, 4));
                return;
            }
            
            default:
            {
                h0.e.t(context, new h0.c_2(0), h0.e.a, false);
                return;
            }
        }
        
    }
    
    
}
