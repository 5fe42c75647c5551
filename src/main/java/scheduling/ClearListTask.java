package scheduling;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.CallLog;

import androidx.collection.ObjectList;

import reporting.ErrorReporter;


import zendevex.zendevex.MyApp;
import zendevex.zendevex.phone.ChooseQuickSms;
import zendevex.zendevex.phone.InCallServiceImpl;
import zendevex.zendevex.widget.Widget2x2;

import utils.WidgetUtils;

import app.dialer.AccountUtils;
import app.dialer.AppExecutors;
import app.dialer.CallLogEntry;
import app.dialer.CallLogReader;
import app.dialer.VoicemailEntry;

import app.call.notify.CallNotificationManager;
import app.call.notify.CallRecorder;
import app.call.notify.CallTracker;
import app.call.notify.StateHolder;
import app.telecom.CallStates;
import compat.AndroidCompat;

import calls.CallManagerHolder;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.collections.CollectionsKt;

/**
 * Runnable that does one fixed job chosen by taskId. Ids 0 to 10 have their own branch, and any
 * other id refreshes the 2x2 widgets.
 */
public final class ClearListTask implements Runnable {
    public final int taskId;

    public ClearListTask(int i) {
        this.taskId = i;
    }

    /**
     * Picks the call to show, in this priority order: findPrimaryCall, the first call in state 9,
     * 1 or 11, findActiveCall, the first in state 4, findOutgoingCall, then the first in state 3.
     * Changing the order changes which call the UI shows.
     */
    private void updateCallNotification() {
        int i;
        int i2;
        InCallServiceImpl.isInCall = false;
        ObjectList itemList = InCallServiceImpl.callList;
        CallTracker findPrimaryCall = AndroidCompat.findPrimaryCall(itemList);
        if (findPrimaryCall == null) {
            Object[] objArr = itemList.content;
            int i3 = itemList._size;
            CallTracker callTracker = null;
            int i4 = 0;
            while (true) {
                if (i4 >= i3) {
                    findPrimaryCall = null;
                    break;
                }
                CallTracker callTracker2 = (CallTracker) objArr[i4];
                i = CallStates.getState(callTracker2.call);
                if (i == 9 || i == 1 || i == 11) {
                    callTracker = callTracker2;
                    break;
                } else {
                    i4++;
                }
            }
            findPrimaryCall = callTracker;
            if (findPrimaryCall == null) {
                findPrimaryCall = AndroidCompat.findActiveCall(itemList);
                if (findPrimaryCall == null) {
                    Object[] objArr2 = itemList.content;
                    int i5 = itemList._size;
                    CallTracker callTracker3 = null;
                    int i6 = 0;
                    while (true) {
                        if (i6 >= i5) {
                            findPrimaryCall = null;
                            break;
                        }
                        CallTracker callTracker4 = (CallTracker) objArr2[i6];
                        i2 = CallStates.getState(callTracker4.call);
                        if (i2 == 4) {
                            callTracker3 = callTracker4;
                            break;
                        } else {
                            i6++;
                        }
                    }
                    findPrimaryCall = callTracker3;
                    if (findPrimaryCall == null) {
                        findPrimaryCall = AndroidCompat.findOutgoingCall(itemList);
                        if (findPrimaryCall == null) {
                            // callTracker is still null here, because the first scan found
                            // nothing, so it can be reused.
                            Object[] objArr3 = itemList.content;
                            int i7 = itemList._size;
                            for (int i8 = 0; i8 < i7; i8++) {
                                CallTracker callTracker5 = (CallTracker) objArr3[i8];
                                if (CallStates.getState(callTracker5.call) == 3) {
                                    callTracker = callTracker5;
                                    break;
                                }
                            }
                            findPrimaryCall = callTracker;
                        }
                    }
                }
            }
        }
        // With no call left to show, any running recording is finished.
        if (findPrimaryCall == null) {
            CallRecorder.finishRecording();
        }
        InCallServiceImpl.callState.setValue(new StateHolder(findPrimaryCall));
        Context context = CallManagerHolder.getContext();
        // Double-checked creation, so only one CallNotificationManager is built.
        if (CallNotificationManager.instance == null) {
            synchronized ("EXTRA_ID") {
                if (CallNotificationManager.instance == null) {
                    CallNotificationManager.instance = new CallNotificationManager(context);
                }
            }
        }
        CallNotificationManager callNotificationManager = CallNotificationManager.instance;
        // Debounce: while an update is pending, further calls are dropped. delayedUpdateTask runs once,
        // 150 ms after the first call.
        if (callNotificationManager.updatePending) {
            return;
        }
        callNotificationManager.updatePending = true;
        AppExecutors.mainHandler.postDelayed(callNotificationManager.delayedUpdateTask, 150L);
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.taskId) {
            case 0:
                return;
            case 1:
                // Forces contact lookup again for cached entries that have a number. Entries with
                // an empty number are left as they are. Each entry is reset under its own lock.
                for (Map.Entry entry : (Set<Map.Entry>) CallLogReader.cache.entrySet()) {
                    CallLogEntry callLogEntry = (CallLogEntry) entry.getValue();
                    if (callLogEntry.number.length() != 0) {
                        synchronized (callLogEntry.lock) {
                            callLogEntry.resolved = false;
                            callLogEntry.contact = null;
                        }
                    }
                }
                return;
            case 2:
                // One retry after 10 ms. Nothing is reported if the first call succeeds. Otherwise
                // the outcome of the retry is reported, with the exception that goes with it.
                Exception markCallsRead = CallLogReader.markCallsRead();
                if (markCallsRead != null) {
                    SystemClock.sleep(10L);
                    Exception markCallsRead2 = CallLogReader.markCallsRead();
                    if (markCallsRead2 == null) {
                        ErrorReporter.get().report(new Exception("markAllMissedCallsAsRead WORK DEL IT", markCallsRead));
                        return;
                    } else {
                        ErrorReporter.get().report(new Exception("markAllMissedCallsAsRead NOT WORK DEL IT", markCallsRead2));
                        return;
                    }
                }
                return;
            case 3:
                MyApp.getPhoneNumberUtil();
                return;
            case 4:
                Object voicemails = AccountUtils.voicemailCache;
                // The loader runs only when the cache is null or empty. On failure, the cache is
                // set to an empty list, so later runs see empty and try loading again.
                if (voicemails == null || ((Collection) voicemails).isEmpty()) {
                    try {
                        voicemails = AccountUtils.loadVoicemails();
                    } catch (Exception e) {
                        AccountUtils.showMessage(2131820598, null);
                        List emptyList = CollectionsKt.emptyList();
                        AccountUtils.voicemailCache = emptyList;
                        ErrorReporter.get().report(e);
                        voicemails = emptyList;
                    }
                }
                // No entries shows a message. Exactly one dials its number on its phone account.
                // Several dial an empty voicemail number with no account, so telecom asks for one.
                if (((List) voicemails).isEmpty()) {
                    AccountUtils.showMessage(2131820599, null);
                    return;
                }
                if (((List) voicemails).size() == 1) {
                    AccountUtils.placeCall(Uri.fromParts("voicemail", ((VoicemailEntry) ((List) voicemails).get(0)).number, null), ((VoicemailEntry) ((List) voicemails).get(0)).account);
                    return;
                } else {
                    AccountUtils.placeCall(Uri.fromParts("voicemail", "", null), null);
                    return;
                }
            case 5:
                ConcurrentHashMap concurrentHashMap = CallLogReader.cache;
                // Passes no selection or arguments, so the whole call-log URI is targeted.
                AccountUtils.deleteUri(CallLog.Calls.CONTENT_URI, null, null);
                return;
            case 6:
                Context context = MyApp.appContext;
                Intent action = new Intent(context, (Class<?>) ChooseQuickSms.class).setAction("android.intent.action.MAIN");
                action.addFlags(268435456);
                context.startActivity(action);
                return;
            case 7:
                updateCallNotification();
                return;
            case 8:
                CallRecorder.startRecording();
                return;
            case 9:
                // Stops before starting so the recording restarts instead of overlapping.
                CallRecorder.stopRecording();
                CallRecorder.startRecording();
                return;
            case 10:
                CallRecorder.stopRecording();
                return;
            default:
                int i3 = Widget2x2.DEFAULT_ZERO;
                Context context2 = MyApp.appContext;
                // Widgets are refreshed only if at least one Widget2x2 instance exists.
                AppWidgetManager appInstance = AppWidgetManager.getInstance(context2);
                int[] appWidgetIds = appInstance.getAppWidgetIds(new ComponentName(context2, (Class<?>) Widget2x2.class));
                if (appWidgetIds.length != 0) {
                    WidgetUtils.updateWidgets(context2, appInstance, appWidgetIds);
                    return;
                }
                return;
        }
    }
}
