/*
 * Kind 1 keeps foreground notification 102 of InCallServiceImpl in step with the primary call. A
 * ringing call gets an incoming CallStyle with answer and decline actions; any other live state
 * gets an ongoing CallStyle, timed by a chronometer once connected. An EXTRA_ID value is stored in
 * the notification's extras, and a new notification is built only when the computed value differs
 * from the one already posted. When there is no primary call, or it has ended, the service leaves
 * the foreground and the notification is removed. Kind 0 passes the pending missed-call level to a
 * MissedCallNotifier on the serial executor.
 */
package app.call.notify;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.telecom.Call;

import androidx.core.app.NotificationCompat;
import androidx.core.app.Person;
import androidx.core.graphics.drawable.IconCompat;

import calls.CallManagerHolder;
import intents.PendingIntents;
import zendevex.zendevex.R;
import zendevex.zendevex.phone.InCallServiceImpl;
import zendevex.zendevex.phone.TelephoneActivity;
import app.dialer.AccountUtils;
import app.dialer.AppExecutors;
import app.dialer.AppSettings;
import app.dialer.ContactInfo;
import app.telecom.CallStates;

/**
 * Runs one of three jobs chosen by kind: 0 flushes the pending missed-call level, 1 rebuilds the
 * call notification, any other value hands the kind-1 task to the serial executor.
 */
public final class CallNotifyTask implements Runnable {
   /**
    * Fixed when the task is built; run switches on it, and any value other than 0 or 1 takes the
    * default branch.
    */
   public final int kind;
   public final CallNotificationManager owner;

   public CallNotifyTask(CallNotificationManager owner, int kind) {
      this.kind = kind;
      this.owner = owner;
   }

   @Override
   public final void run() {
      CallNotificationManager manager = this.owner;
      switch(this.kind) {
      case 0: {
         // The level is read and then reset, so the next burst of scheduleUpdate calls starts
         // again from 0.
         int level = manager.pendingLevel;
         manager.pendingLevel = 0;
         AppExecutors.serialExecutor.execute(new MissedCallNotifier(manager, level, 1));
         return;
      }
      case 1: {
         // Cleared before building, so a request that comes in while this rebuild runs can set the
         // flag again.
         manager.updatePending = false;
         CallTracker primary = CallManagerHolder.getPrimaryCall();
         // With no primary call or an ended one, the else branch at the end removes the foreground
         // notification.
         if (primary != null && !CallStates.isEnded(primary.call)) {
            int state = CallStates.getState(primary.call);
            Context context = manager.context;
            // state 2: the call is ringing
            if (state == Call.STATE_RINGING) {
               // The ringing value is the state code plus 2 and the ongoing value is the state
               // code plus 4. With a state code of 0, ringing stores 2 and the connected call
               // stores 4, so moving from ringing to active changes the value and forces a
               // rebuild.
               int extraId = primary.getStateCode() + 2;
               StatusBarNotification existing = manager.findNotification(102);
               // Bundle.getInt gives 0 when the key is absent, so a notification posted without
               // EXTRA_ID still compares as a plain value.
               if (existing == null || extraId != existing.getNotification().extras.getInt("EXTRA_ID")) {
                  Bundle extras = new Bundle(1);
                  extras.putInt("EXTRA_ID", extraId);
                  Context appContext = CallManagerHolder.getContext();
                  Intent intent = new Intent(CallManagerHolder.getContext(), TelephoneActivity.class);
                  intent.setAction("android.intent.action.MAIN");
                  intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                  // Request code 0 and an intent that matches each time mean the system reuses the
                  // same PendingIntent; FLAG_IMMUTABLE stops other apps from filling in its
                  // extras.
                  PendingIntent contentIntent = PendingIntent.getActivity(appContext, 0, intent, PendingIntent.FLAG_IMMUTABLE);
                  NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "ACTIVE_CALLS");
                  builder.setPriority(NotificationCompat.PRIORITY_HIGH);
                  builder.setOngoing(true);
                  builder.setShowWhen(false);
                  builder.setSmallIcon(R.drawable.ic_call_answer);
                  builder.setColor(TelecomUtils.getIncomingColor(context));
                  builder.setContentTitle(context.getString(R.string.incoming_call));
                  builder.setBadgeIconType(NotificationCompat.BADGE_ICON_LARGE);
                  builder.setCategory("call");
                  builder.setExtras(extras);
                  builder.setContentIntent(contentIntent);
                  ScreenStateMonitor monitor = InCallServiceImpl.screenMonitor;
                  // When the call screen is already showing, no full-screen launch is asked for
                  // and the notification goes to the ongoing channel instead.
                  if (monitor != null && monitor.callScreenVisible) {
                     builder.setChannelId("ONGOING_CALLS");
                  } else {
                     // High priority (flag 128) goes with the full-screen intent.
                     builder.setFullScreenIntent(contentIntent, true);
                  }

                  CharSequence label = primary.getResolvedLabel();
                  ContactInfo contact = primary.getContactInfo();
                  IconCompat icon;
                  // The icon stays null when the contact has no photo or the photo fails to load,
                  // and the caller is then shown without a picture.
                  if (contact != null && contact.hasPhoto()) {
                     // The photo is asked for as a square, with each side equal to the platform's
                     // large-icon width.
                     int size = context.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_width);
                     Bitmap photo = AccountUtils.loadContactPhoto(contact.lookupKey, contact.getPhotoUri(), size, null);
                     if (photo != null) {
                        Bitmap scaled = AccountUtils.scaleBitmap(photo, size, size, AppSettings.createUniformArray(62));
                        icon = IconCompat.createWithBitmap(scaled);
                     } else {
                        icon = null;
                     }
                  } else {
                     icon = null;
                  }

                  Person.Builder person = new Person.Builder();
                  person.setName(label);
                  person.setIcon(icon);
                  person.setImportant(true);
                  PendingIntent declineIntent = PendingIntents.forAction("ACTION_DECLINE_VOICE_INCOMING_CALL");
                  PendingIntent answerIntent = PendingIntents.forAction("ACTION_ANSWER_VOICE_INCOMING_CALL");
                  // The decline and answer actions are broadcast-style PendingIntents keyed by
                  // action strings, which the receiving code tells apart by action.
                  builder.setStyle(NotificationCompat.CallStyle.forIncomingCall(person.build(), declineIntent, answerIntent));
                  Notification notification = builder.build();
                  InCallServiceImpl service = InCallServiceImpl.instance;
                  // If the service is not running, the notification is built but never posted.
                  if (service != null) {
                     if (Build.VERSION.SDK_INT >= 29) {
                        // On API 29 and later the foreground type must be given, here a phone
                        // call. Posting with id 102 replaces the old notification and lets
                        // findNotification(102) find it on the next run.
                        service.startForeground(102, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_PHONE_CALL);
                     } else {
                        service.startForeground(102, notification);
                     }
                  }
               }
            } else {
               int extraId = primary.getStateCode() + 4;
               StatusBarNotification existing = manager.findNotification(102);
               if (existing == null || extraId != existing.getNotification().extras.getInt("EXTRA_ID")) {
                  Bundle extras = new Bundle(1);
                  extras.putInt("EXTRA_ID", extraId);
                  NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "ONGOING_CALLS");
                  builder.setPriority(NotificationCompat.PRIORITY_HIGH);
                  builder.setOngoing(true);
                  builder.setSmallIcon(R.drawable.ic_call_answer);
                  builder.setColor(TelecomUtils.ongoingColorFromContext(context));
                  builder.setContentTitle(context.getString(R.string.ongoing_call));
                  Context appContext = CallManagerHolder.getContext();
                  Intent intent = new Intent(CallManagerHolder.getContext(), TelephoneActivity.class);
                  intent.setAction("android.intent.action.MAIN");
                  intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                  builder.setContentIntent(PendingIntent.getActivity(appContext, 0, intent, PendingIntent.FLAG_IMMUTABLE));
                  builder.setBadgeIconType(NotificationCompat.BADGE_ICON_LARGE);
                  builder.setCategory("call");
                  builder.setExtras(extras);
                  // A value of -1 means the call has not connected, which leaves when at 0 so no
                  // time is shown.
                  long duration = primary.elapsedSinceConnect();
                  long when;
                  if (duration == -1L) {
                     when = 0L;
                  } else {
                     // Working back from now lets the chronometer show the full call time. A call
                     // connected for 65000 ms gives when = now - 65000, and the display starts at
                     // 1:05.
                     when = System.currentTimeMillis() - duration;
                  }

                  if (when > 0L) {
                     builder.setWhen(when);
                     builder.setUsesChronometer(true);
                  } else {
                     builder.setShowWhen(false);
                  }

                  CharSequence label = primary.getResolvedLabel();
                  ContactInfo contact = primary.getContactInfo();
                  IconCompat icon;
                  if (contact != null && contact.hasPhoto()) {
                     int size = context.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_width);
                     Bitmap photo = AccountUtils.loadContactPhoto(contact.lookupKey, contact.getPhotoUri(), size, null);
                     if (photo != null) {
                        Bitmap scaled = AccountUtils.scaleBitmap(photo, size, size, AppSettings.createUniformArray(62));
                        icon = IconCompat.createWithBitmap(scaled);
                     } else {
                        icon = null;
                     }
                  } else {
                     icon = null;
                  }

                  Person.Builder person = new Person.Builder();
                  person.setName(label);
                  person.setIcon(icon);
                  person.setImportant(true);
                  PendingIntent declineIntent = PendingIntents.forAction("ACTION_DECLINE_VOICE_INCOMING_CALL");
                  // An ongoing call has one action only, hang-up, which reuses the decline action
                  // string.
                  builder.setStyle(NotificationCompat.CallStyle.forOngoingCall(person.build(), declineIntent));
                  Notification notification = builder.build();
                  InCallServiceImpl service = InCallServiceImpl.instance;
                  if (service != null) {
                     if (Build.VERSION.SDK_INT >= 29) {
                        service.startForeground(102, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_PHONE_CALL);
                     } else {
                        service.startForeground(102, notification);
                     }
                  }
               }
            }
         } else {
            InCallServiceImpl service = InCallServiceImpl.instance;
            if (service != null) {
               // API 24 added the flags form of stopForeground; STOP_FOREGROUND_REMOVE and the
               // older stopForeground(true) both also take down notification 102.
               if (Build.VERSION.SDK_INT >= 24) {
                  service.stopForeground(Service.STOP_FOREGROUND_REMOVE);
               } else {
                  service.stopForeground(true);
               }
            }
         }

         return;
      }
      default:
         // Kind 2 runs the kind-1 rebuild on the serial executor instead of the thread that ran
         // this task.
         AppExecutors.serialExecutor.execute(manager.callNotifyTask);
      }
   }
}
