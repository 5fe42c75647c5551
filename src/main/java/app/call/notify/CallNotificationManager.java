/*
 * Builds call notification channels, formats call-log entries as one-line text and batches
 * requests to update the missed-call notification. The constructor makes three CallNotifyTask
 * objects that share this manager's fields: kind 0 (flushTask) drains pendingLevel, kind 1
 * (callNotifyTask) rebuilds the call notification and kind 2 (delayedUpdateTask) hands kind 1 to
 * the serial executor. scheduleUpdate posts flushTask on the main handler 40 ms later, so requests
 * that arrive close together merge into one flush that carries the highest level asked for.
 * findNotification lets the tasks see whether notification 102 is already posted.
 */
package app.call.notify;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.os.Handler;
import android.service.notification.StatusBarNotification;

import app.contacts.ui.CallNotificationHelper;
import app.dialer.AppExecutors;
import app.dialer.AppSettings;
import app.dialer.CallLogEntry;
import app.dialer.DateTimeUtils;
import app.dialer.PhoneNumbers;
import app.dialer.SizeLimitedCache;
import app.jobs.CacheLoader;
import reporting.ErrorReporter;
import zendevex.zendevex.R;

public final class CallNotificationManager {
   /**
    * Read by other classes; it is not assigned in this class.
    */
   public static volatile CallNotificationManager instance;
   public final Context context;
   public final CallNotifyTask flushTask;
   /**
    * Cleared by the kind-1 task at the start of each rebuild.
    */
   public boolean updatePending;
   /**
    * Highest level asked for since the last flush; the kind-0 task reads it and resets it to 0.
    */
   public int pendingLevel;
   public final CallNotifyTask callNotifyTask;
   public NotificationManager notificationManager;
   public final CallNotifyTask delayedUpdateTask;

   public CallNotificationManager(Context context) {
      // The application context is kept, so the manager does not hold on to the Activity or
      // Service that created it.
      this.context = context.getApplicationContext();
      this.flushTask = new CallNotifyTask(this, 0);
      this.callNotifyTask = new CallNotifyTask(this, 1);
      this.delayedUpdateTask = new CallNotifyTask(this, 2);
   }

   /**
    * Clears the builder and then writes the time, a call count when the entry groups several
    * calls, the display name and, in flag mode 1, a location label. With three ids the text is the
    * time, then " (3) ", then the name; with one id a figure space (U+2007) goes between the time
    * and the name.
    */
   public static String formatEntry(StringBuilder builder, CallLogEntry entry, boolean reload) {
      if (reload) {
         // With reload set, the contact lookup runs before the name is read, so the text uses
         // fresh contact data.
         entry.lookupContact(false);
      }

      // The caller may reuse one builder for many entries, so earlier text must be cleared first.
      builder.setLength(0);
      builder.append(DateTimeUtils.formatTimeOfDay(entry.getLatestDate()));
      long[] ids = entry.ids;
      if (ids.length > 1) {
         builder.append(' ');
         builder.append('(');
         builder.append(ids.length);
         builder.append(')');
         builder.append(' ');
      } else {
         builder.append('\u2007');
      }

      builder.append(entry.getDisplayName());
      // Only mode 1 adds a label; for any other mode info stays empty and nothing follows the
      // name.
      int mode = AppSettings.getFlagsInCallLog();
      String info = "";
      if (mode == 1) {
         // resolve once and cache the result on the entry
         if (entry.geoLabel == null) {
            SizeLimitedCache cache = PhoneNumbers.cache;
            String number = entry.number;
            String cached = (String) cache.getOrLoad(number, new CacheLoader(3, number));
            if (cached != null) {
               info = cached;
            }

            // The label is stored on the entry even when the lookup gives null, stored then as an
            // empty string, so the cache is not asked again for that entry.
            entry.geoLabel = info;
         }

         info = entry.geoLabel;
      }

      // An empty label adds nothing, not even the separating space.
      if (info.length() > 0) {
         builder.append(' ');
         builder.append(info);
      }

      return builder.toString();
   }

   /**
    * Active and missed channels are set up the same way: lights on with a red colour, vibration
    * off and a sound with notification usage. Only the helper that creates the channel and the
    * title string differ.
    */
   public final NotificationChannel createActiveChannel() {
      CallNotificationHelper.doNothing();
      NotificationChannel channel = CallNotificationHelper.createActiveCallsChannel(this.context.getString(R.string.incoming_call));
      CallNotificationHelper.enableLights(channel);
      CallNotificationHelper.disableVibration(channel);
      CallNotificationHelper.setRedLightColor(channel);
      CallNotificationHelper.setChannelSound(channel, (new AudioAttributes.Builder()).setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
      return channel;
   }

   public final NotificationChannel createMissedCallsChannel() {
      CallNotificationHelper.doNothing();
      NotificationChannel channel = CallNotificationHelper.createMissedCallsChannel(this.context.getString(R.string.missed_call));
      CallNotificationHelper.enableLights(channel);
      CallNotificationHelper.disableVibration(channel);
      CallNotificationHelper.setRedLightColor(channel);
      CallNotificationHelper.setChannelSound(channel, (new AudioAttributes.Builder()).setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
      return channel;
   }

   public final NotificationChannel createOngoingChannel() {
      CallNotificationHelper.doNothing();
      NotificationChannel channel = CallNotificationHelper.createOngoingCallsChannel(this.context.getString(R.string.ongoing_call));
      // Unlike the other two channels, the ongoing channel keeps its light off.
      CallNotificationHelper.disableLights(channel);
      CallNotificationHelper.disableVibration(channel);
      CallNotificationHelper.setChannelSound(channel, (new AudioAttributes.Builder()).setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
      return channel;
   }

   /**
    * Scans the notifications this app has posted and returns the first one whose id matches, or
    * null. Any exception is reported and also gives null, so callers treat a failed query the same
    * as a missing notification.
    */
   public final StatusBarNotification findNotification(int id) {
      try {
         for (StatusBarNotification notification : this.getNotificationManager().getActiveNotifications()) {
            if (notification.getId() == id) {
               return notification;
            }
         }

         return null;
      } catch (Exception e) {
         ErrorReporter.getInstance().report(e);
         return null;
      }
   }

   /**
    * Looked up once and then cached. The check is not synchronized, so two threads may both look
    * it up, and both get the same system service.
    */
   public final NotificationManager getNotificationManager() {
      if (this.notificationManager == null) {
         this.notificationManager = (NotificationManager)this.context.getSystemService("notification");
      }

      return this.notificationManager;
   }

   /**
    * Each call removes the pending flush and posts it again, so only the last call in a burst
    * runs, 40 ms later. For example, calls with levels 1, 3 and 2 within 40 ms give one flush with
    * level 3.
    */
   public final void scheduleUpdate(int level) {
      Handler handler = AppExecutors.mainHandler;
      CallNotifyTask task = this.flushTask;
      handler.removeCallbacks(task);
      if (level > this.pendingLevel) {
         this.pendingLevel = level;
      }

      handler.postDelayed(task, 40L);
   }
}
