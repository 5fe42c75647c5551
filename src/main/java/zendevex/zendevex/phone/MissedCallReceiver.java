/*
 * Receives system and notification broadcasts for the dialer and turns each action string into
 * work. That work is one of three kinds: scheduling missed-call notification refreshes through
 * PhoneUtils.notifierFor, posting tasks to AppExecutors, or acting on an in-call call. Call
 * actions read static state held by InCallServiceImpl (its instance, callList and callState), so
 * they only reach calls that service currently tracks. Intents without an action, and actions not
 * listed, do nothing.
 */
package zendevex.zendevex.phone;

import calls.CallManagerHolder;

import scheduling.ClearListTask;

import app.call.notify.BackgroundTask;
import app.call.notify.CallNotificationManager;
import app.call.notify.CallRejector;
import app.call.notify.CallTracker;
import app.call.notify.MissedCallNotifier;
import app.call.notify.TelecomUtils;

import app.dialer.AccountUtils;
import app.dialer.AppExecutors;
import app.dialer.CallLogReader;
import app.dialer.PlaceCallTask;

import compat.AndroidCompat;

import android.Manifest;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telecom.Call;
import android.telecom.TelecomManager;

import java.util.Objects;

import app.telecom.CallStates;

import telephony.PhoneUtils;

public final class MissedCallReceiver extends BroadcastReceiver {
  public static final int NONE = 0;
  @Override public final void onReceive(Context context, Intent intent) {
    var action = intent.getAction();
    if (action == null) return;
    switch (action) {
      case Intent.ACTION_BOOT_COMPLETED:
        // Boot handling needs API 24 or later; on older versions this broadcast is ignored
        // entirely.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return;
        PhoneUtils.notifierFor(context).scheduleUpdate(1);
        var service = InCallServiceImpl.instance;
        // With no in-call service instance there are no tracked calls, so the tracker loop and the
        // call refresh are both skipped.
        if (service == null) return;
        service.userUnlocked = true;
        var trackers = InCallServiceImpl.callList.content;
        var count = InCallServiceImpl.callList._size;
        // Walks the first _size slots of the backing array; only trackers that were ever connected
        // get scheduleTask called, with 0.
        for (var index = NONE; index < count; index = index + 1) {
          var tracker = (CallTracker) trackers[index];
          if (tracker.wasEverConnected())
            tracker.scheduleTask(NONE);
        }
        CallManagerHolder.refreshCalls();
        return;
      case Intent.ACTION_MY_PACKAGE_REPLACED:
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Double-checked locking creates the shared CallNotificationManager at most once, and
            // the outer check avoids taking the lock once it exists.
            if (CallNotificationManager.instance == null) {
              synchronized ("EXTRA_ID") {
                if (CallNotificationManager.instance == null) {
                  CallNotificationManager.instance = new CallNotificationManager(context);
                }
              }
            }
            var manager = CallNotificationManager.instance;
            AppExecutors.serialExecutor.execute(new MissedCallNotifier(manager, 1, NONE));
          }
          PhoneUtils.notifierFor(context).scheduleUpdate(2);
        }
        // Runs on every API level, unlike the notification work above, which needs API 26 and API
        // 24.
        AppExecutors.executor.execute(new BackgroundTask(context, 1));
        break;
      case "ACTION_CANCEL_ALL_MISSED_CALLS":
        // Clears only when both read and write call-log permissions are held; otherwise the action
        // is dropped without effect.
        if (AccountUtils.hasPermissions(context, new String[]{Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG})) {
          var cache = CallLogReader.cache;
          AppExecutors.executor.execute(new ClearListTask(2));
        }
        return;
      case Intent.ACTION_LOCALE_CHANGED:
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return;
        PhoneUtils.notifierFor(context).scheduleUpdate(1);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) break;
        var notifier = PhoneUtils.notifierFor(context);
        AppExecutors.serialExecutor.execute(new MissedCallNotifier(notifier, 2, NONE));
        break;
      case "ACTION_SHOW_MISSED":
      case TelecomManager.ACTION_SHOW_MISSED_CALLS_NOTIFICATION:
        PhoneUtils.notifierFor(context).scheduleUpdate(1);
        break;
      case "ACTION_DECLINE_VOICE_INCOMING_CALL":
        var callStateData = InCallServiceImpl.callState;
        var primaryCall = CallManagerHolder.getPrimaryCall();
        if (primaryCall == null) break;
        var telephonyCall = primaryCall.call;
        var callState = CallStates.getState(telephonyCall);
        // A ringing primary call is rejected; in any other state, such as dialing or active, it is
        // hung up instead.
        if (callState == Call.STATE_RINGING) {
          // Call.reject with a reason exists only from API 30, so older versions go through
          // CallRejector.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            telephonyCall.reject(Call.REJECT_REASON_DECLINED);
          } else {
            CallRejector.rejectCall(telephonyCall);
          }
          return;
        }
        telephonyCall.disconnect();
        break;
      case "ACTION_ANSWER_VOICE_INCOMING_CALL":
        // Answers the first call in callList rather than CallManagerHolder's primary call; an
        // empty list does nothing.
        primaryCall = AndroidCompat.firstOf(InCallServiceImpl.callList);
        if (primaryCall != null)
          TelecomUtils.answerCall(primaryCall.call);
        break;
      case "ACTION_CALL_MISSED_CALL":
        var number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
        // A null or empty number leaves nothing to dial, so no call is placed.
        if (number == null || number.length() == NONE) break;
        AppExecutors.executor.execute(new PlaceCallTask(context, number, 1));
        break;
      case NotificationManager.ACTION_NOTIFICATION_CHANNEL_BLOCK_STATE_CHANGED:
        // Only unblocking matters: when the extra reports blocked, the receiver returns without a
        // refresh.
        if (intent.getBooleanExtra(NotificationManager.EXTRA_BLOCKED_STATE, false))
          return;
        // From API 28 only the MISSED_CALLS channel triggers a refresh; below that, a change to
        // any channel refreshes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
          if (Objects.equals(intent.getStringExtra(NotificationManager.EXTRA_NOTIFICATION_CHANNEL_ID), "MISSED_CALLS"))
            PhoneUtils.notifierFor(context).scheduleUpdate(2);
          return;
        }
        PhoneUtils.notifierFor(context).scheduleUpdate(2);
        return;
      case NotificationManager.ACTION_APP_BLOCK_STATE_CHANGED:
        if (intent.getBooleanExtra(NotificationManager.EXTRA_BLOCKED_STATE, false))
          return;
        PhoneUtils.notifierFor(context).scheduleUpdate(2);
        return;
    }
  }
}
