package app.call.notify;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;

import androidx.core.graphics.drawable.IconCompat;

import base.CallManagerHolder;
import compat.AndroidCompat;
import zendevex.zendevex.phone.InCallServiceImpl;
import zendevex.zendevex.phone.TelephoneActivity;
import app.dialer.AccountUtils;
import app.dialer.AppExecutors;
import app.dialer.AppSettings;
import core.ContactInfo;
import foreground.ForegroundNotifier;
import helpers.StringFormatter;
import notify.CallStyle;
import notify.NotificationAction;
import notify.NotificationBuilder;
import notify.ServiceHelper;
import telephony.CallStates;

/**
 * Runs one of three jobs chosen by kind: 0 flushes the pending missed-call level, 1 rebuilds the
 * call notification, any other value hands the kind-1 task to the helper executor.
 */
public final class CallNotifyTask implements Runnable {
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
         // Read and reset before handing off, so a level raised by scheduleUpdate after this point
         // starts a fresh flush instead of being lost.
         int level = manager.pendingLevel;
         manager.pendingLevel = 0;
         AppExecutors.helper.execute(new MissedCallNotifier(manager, level, 1));
         return;
      }
      case 1: {
         // Cleared first so a request made while this rebuild runs can queue another one.
         manager.updatePending = false;
         CallWrapper primary = CallManagerHolder.getPrimaryCall();
         if (primary != null && !CallStates.isEnded(primary.call)) {
            int state = CallStates.getState(primary.call);
            Context context = manager.context;
            // state 2: the call is ringing
            if (state == 2) {
               // Ringing ids are the state code plus 2 and ongoing ids are the state code plus 4,
               // so the two layouts of notification 102 are told apart by EXTRA_ID. For example,
               // state code 1 gives 3 when ringing and 5 when ongoing.
               int extraId = primary.getStateCode() + 2;
               StatusBarNotification existing = manager.findNotification(102);
               // Skips the rebuild when notification 102 already carries this EXTRA_ID, which
               // avoids reloading the photo and restarting the foreground service for an unchanged
               // state.
               if (existing == null || extraId != existing.getNotification().extras.getInt("EXTRA_ID")) {
                  Bundle extras = new Bundle(1);
                  extras.putInt("EXTRA_ID", extraId);
                  Context appContext = CallManagerHolder.getContext();
                  Intent intent = new Intent(CallManagerHolder.getContext(), TelephoneActivity.class);
                  intent.setAction("android.intent.action.MAIN");
                  intent.setFlags(268697600);
                  PendingIntent activity = PendingIntent.getActivity(appContext, 0, intent, 67108864);
                  NotificationBuilder builder = new NotificationBuilder(context, "ACTIVE_CALLS");
                  builder.priority = 1;
                  builder.setFlag(2);
                  builder.showWhen = false;
                  builder.notification.icon = 2131230833;
                  builder.color = TelecomUtils.colorFromContext(context);
                  builder.contentTitle = NotificationBuilder.limitLength(context.getString(2131820589));
                  builder.importance = 2;
                  builder.category = "call";
                  builder.extras = extras;
                  builder.contentIntent = activity;
                  ScreenStateMonitor monitor = InCallServiceImpl.callHelper;
                  // With the screen on, the call is posted on the ongoing channel without a
                  // full-screen intent. Otherwise the activity is launched full screen over the
                  // lock screen.
                  if (monitor != null && monitor.screenOn) {
                     builder.channelId = "ONGOING_CALLS";
                  } else {
                     builder.fullScreenIntent = activity;
                     builder.setFlag(128);
                  }

                  CharSequence label = primary.getResolvedLabel();
                  ContactInfo contact = primary.getContactInfo();
                  IconCompat icon;
                  // A missing contact, a missing photo URI or a failed photo load all leave the
                  // icon null, so the style is built without a picture.
                  if (contact != null && contact.hasPhotoUri()) {
                     int size = context.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_width);
                     Bitmap photo = AccountUtils.loadPhoto(contact.photo, contact.getPhotoUri(), size, null);
                     if (photo != null) {
                        Bitmap scaled = AccountUtils.scaleBitmap(photo, size, size, AppSettings.createUniformArray(62));
                        icon = IconCompat.createWithBitmap(scaled);
                     } else {
                        icon = null;
                     }
                  } else {
                     icon = null;
                  }

                  CallStyle style = new CallStyle();
                  style.text = label;
                  style.icon = icon;
                  style.flag = true;
                  PendingIntent declineIntent = AndroidCompat.actionIntent("ACTION_DECLINE_VOICE_INCOMING_CALL");
                  PendingIntent answerIntent = AndroidCompat.actionIntent("ACTION_ANSWER_VOICE_INCOMING_CALL");
                  builder.setStyle(new NotificationAction(1, style, null, declineIntent, answerIntent));
                  Notification built = builder.build();
                  // The notification is only shown through startForeground; without a live
                  // InCallServiceImpl, nothing is posted.
                  InCallServiceImpl service = InCallServiceImpl.instance;
                  if (service != null) {
                     if (Build.VERSION.SDK_INT >= 29) {
                        ForegroundNotifier.startForeground(service, built);
                     } else {
                        StringFormatter.startForegroundLegacy(service, built);
                     }
                  }
               }
            } else {
               // Every state other than ringing uses the ongoing layout, with a decline action but
               // no answer action.
               int extraId = primary.getStateCode() + 4;
               StatusBarNotification existing = manager.findNotification(102);
               if (existing == null || extraId != existing.getNotification().extras.getInt("EXTRA_ID")) {
                  Bundle extras = new Bundle(1);
                  extras.putInt("EXTRA_ID", extraId);
                  NotificationBuilder builder = new NotificationBuilder(context, "ONGOING_CALLS");
                  Notification notification = builder.notification;
                  builder.priority = 1;
                  builder.setFlag(2);
                  notification.icon = 2131230833;
                  builder.color = TelecomUtils.ongoingColorFromContext(context);
                  builder.contentTitle = NotificationBuilder.limitLength(context.getString(2131820603));
                  Context appContext = CallManagerHolder.getContext();
                  Intent intent = new Intent(CallManagerHolder.getContext(), TelephoneActivity.class);
                  intent.setAction("android.intent.action.MAIN");
                  intent.setFlags(268697600);
                  builder.contentIntent = PendingIntent.getActivity(appContext, 0, intent, 67108864);
                  builder.importance = 2;
                  builder.category = "call";
                  builder.extras = extras;
                  long duration = primary.getDurationMillis();
                  long when;
                  // A duration of -1 means no start time is known. A result of 0 or less hides the
                  // time instead of running a chronometer from the epoch.
                  if (duration == -1L) {
                     when = 0L;
                  } else {
                     // Back-dates when so that the chronometer shows the elapsed call time. For
                     // example, 65000 ms of duration gives 1:05.
                     when = System.currentTimeMillis() - duration;
                  }

                  if (when > 0L) {
                     notification.when = when;
                     builder.usesChronometer = true;
                  } else {
                     builder.showWhen = false;
                  }

                  CharSequence label = primary.getResolvedLabel();
                  ContactInfo contact = primary.getContactInfo();
                  IconCompat icon;
                  if (contact != null && contact.hasPhotoUri()) {
                     int size = context.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_width);
                     Bitmap photo = AccountUtils.loadPhoto(contact.photo, contact.getPhotoUri(), size, null);
                     if (photo != null) {
                        Bitmap scaled = AccountUtils.scaleBitmap(photo, size, size, AppSettings.createUniformArray(62));
                        icon = IconCompat.createWithBitmap(scaled);
                     } else {
                        icon = null;
                     }
                  } else {
                     icon = null;
                  }

                  CallStyle style = new CallStyle();
                  style.text = label;
                  style.icon = icon;
                  style.flag = true;
                  PendingIntent declineIntent = AndroidCompat.actionIntent("ACTION_DECLINE_VOICE_INCOMING_CALL");
                  builder.setStyle(new NotificationAction(2, style, declineIntent, null, null));
                  Notification built = builder.build();
                  InCallServiceImpl service = InCallServiceImpl.instance;
                  if (service != null) {
                     if (Build.VERSION.SDK_INT >= 29) {
                        ForegroundNotifier.startForeground(service, built);
                     } else {
                        StringFormatter.startForegroundLegacy(service, built);
                     }
                  }
               }
            }
         } else {
            // When there is no call, or it has ended, the foreground state is dropped. On API
            // levels below 24 this goes through the older boolean overload, which also removes the
            // notification.
            InCallServiceImpl service = InCallServiceImpl.instance;
            if (service != null) {
               if (Build.VERSION.SDK_INT >= 24) {
                  ServiceHelper.stopForeground(service);
               } else {
                  service.stopForeground(true);
               }
            }
         }

         return;
      }
      default:
         // Every kind other than 0 or 1 lands here and reposts the update task instead of clearing
         // directly.
         AppExecutors.helper.execute(manager.callNotifyTask);
      }
   }
}
