/*
 * Holds two unrelated sets of data in the same five fields, depending on the constructor. The
 * recording constructor keeps the file descriptor, recorder, URI, name and its start uptime. The
 * work constructor keeps a handler scheduler, a work launcher, a 90-minute timeout, a lock and a
 * map from tokens to pending stop tasks. schedule and cancel cast the fields to the work types, so
 * they throw ClassCastException on an instance built by the first constructor.
 */
package app.call.notify;

import android.media.MediaRecorder;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;

import androidx.work.WorkInfo;
import androidx.work.impl.DefaultRunnableScheduler;
import androidx.work.impl.StartStopToken;
import androidx.work.impl.WorkLauncher;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.concurrent.TimeUnit;

public final class TimeoutScheduler {
   public final long timeoutMillis;
   public final Serializable pendingTasks;
   public final Object lock;
   public final Object callback;
   public final Object handlerHolder;

   public TimeoutScheduler(ParcelFileDescriptor fileDescriptor, MediaRecorder recorder, Uri uri, String name) {
      this.handlerHolder = fileDescriptor;
      this.callback = recorder;
      this.lock = uri;
      this.pendingTasks = name;
      // In this form the field holds the start time, not a timeout.
      this.timeoutMillis = SystemClock.uptimeMillis();
   }

   public TimeoutScheduler(DefaultRunnableScheduler scheduler, WorkLauncher launcher) {
      // 90 minutes is 5400000 ms.
      long timeout = TimeUnit.MINUTES.toMillis(90L);
      this.handlerHolder = scheduler;
      this.callback = launcher;
      this.timeoutMillis = timeout;
      this.lock = new Object();
      this.pendingTasks = new LinkedHashMap<>();
   }

   public void cancel(StartStopToken token) {
      Runnable runnable;
      synchronized (this.lock) {
         // The map change is made under the lock; the handler call is made after the lock is
         // released.
         runnable = (Runnable)((LinkedHashMap)this.pendingTasks).remove(token);
      }

      // A token that was never scheduled, or was already cancelled, gives null and nothing more is
      // done.
      if (runnable != null) {
         ((DefaultRunnableScheduler)this.handlerHolder).getHandler().removeCallbacks(runnable);
      }
   }

   public void schedule(StartStopToken token) {
      // When the delay runs out, the work tied to the token is stopped with the timeout reason.
      Runnable task = () -> ((WorkLauncher)this.callback).stopWork(token, WorkInfo.STOP_REASON_TIMEOUT);
      synchronized (this.lock) {
         ((LinkedHashMap)this.pendingTasks).put(token, task);
      }

      DefaultRunnableScheduler scheduler = (DefaultRunnableScheduler)this.handlerHolder;
      // The task is put in the map before it is posted, so a cancel made straight after can always
      // find it.
      scheduler.getHandler().postDelayed(task, this.timeoutMillis);
   }
}
