/*
 * Runs one of several phone-app background jobs, picked by taskId in run(). The jobs clear
 * resolved contacts in the call-log cache, mark missed calls read with one retry, dial voicemail,
 * clear the call log, open the quick-SMS screen, start or stop call recording, and refresh
 * home-screen widgets. Task 7 chooses which tracked call the in-call UI shows, publishes it
 * through InCallServiceImpl.callState and schedules a debounced notification refresh. State is
 * shared through static fields of other classes, such as CallLogReader.cache,
 * AccountUtils.voicemailCache and InCallServiceImpl.callList, so the task itself holds only its
 * id.
 */
package scheduling;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.CallLog;
import android.telecom.Call;

import androidx.collection.ObjectList;

import reporting.ErrorReporter;


import zendevex.zendevex.MyApp;
import zendevex.zendevex.R;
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

public final class ClearListTask implements Runnable {
    /**
     * Selects the branch in run(). 0 does nothing, 1 to 10 each have their own job, and every
     * other value refreshes the widgets.
     */
    public final int taskId;

    public ClearListTask(int taskId) {
        this.taskId = taskId;
    }

    /**
     * Picks the call to show, in this priority order: findIncomingCall, the first call in state 9,
     * 1 or 11, findActiveConference, the first in state 4, findOutgoingCall, then the first in state 3.
     * Changing the order changes which call the UI shows.
     */
    private void updateCallNotification() {
        int state;
        int activeCandidateState;
        // Reset before the search. Nothing in this method sets it back to true.
        InCallServiceImpl.isInCall = false;
        ObjectList itemList = InCallServiceImpl.callList;
        CallTracker shownCall = AndroidCompat.findIncomingCall(itemList);
        if (shownCall == null) {
            // Reads the list's backing array directly and scans only the first _size slots,
            // because the array can be longer than the list.
            Object[] calls = itemList.content;
            int count = itemList._size;
            CallTracker found = null;
            int index = 0;
            while (true) {
                if (index >= count) {
                    shownCall = null;
                    break;
                }
                CallTracker candidate = (CallTracker) calls[index];
                state = CallStates.getState(candidate.call);
                // Takes the first call, in list order, that is in any of these three states. Later
                // matches are ignored.
                if (state == Call.STATE_CONNECTING || state == Call.STATE_DIALING || state == Call.STATE_PULLING_CALL) {
                    found = candidate;
                    break;
                } else {
                    index++;
                }
            }
            shownCall = found;
            if (shownCall == null) {
                shownCall = AndroidCompat.findActiveConference(itemList);
                if (shownCall == null) {
                    Object[] activeScanCalls = itemList.content;
                    int activeScanCount = itemList._size;
                    CallTracker activeCall = null;
                    int activeScanIndex = 0;
                    while (true) {
                        if (activeScanIndex >= activeScanCount) {
                            shownCall = null;
                            break;
                        }
                        CallTracker activeCandidate = (CallTracker) activeScanCalls[activeScanIndex];
                        activeCandidateState = CallStates.getState(activeCandidate.call);
                        if (activeCandidateState == Call.STATE_ACTIVE) {
                            activeCall = activeCandidate;
                            break;
                        } else {
                            activeScanIndex++;
                        }
                    }
                    shownCall = activeCall;
                    if (shownCall == null) {
                        shownCall = AndroidCompat.findOutgoingCall(itemList);
                        if (shownCall == null) {
                            // found is still null here, because the first scan found
                            // nothing, so it can be reused.
                            Object[] heldScanCalls = itemList.content;
                            int heldScanCount = itemList._size;
                            for (int heldScanIndex = 0; heldScanIndex < heldScanCount; heldScanIndex++) {
                                CallTracker heldCandidate = (CallTracker) heldScanCalls[heldScanIndex];
                                if (CallStates.getState(heldCandidate.call) == Call.STATE_HOLDING) {
                                    found = heldCandidate;
                                    break;
                                }
                            }
                            shownCall = found;
                        }
                    }
                }
            }
        }
        // When there is no call left to show, recording is finished before the empty state is
        // published.
        if (shownCall == null) {
            CallRecorder.finishRecording();
        }
        // Published even when shownCall is null, so observers also see the no-call case.
        InCallServiceImpl.callState.setValue(new StateHolder(shownCall));
        Context context = CallManagerHolder.getContext();
        // Creates the shared manager lazily, once. The second check inside the lock stops two
        // threads that both saw null from creating two instances.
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
        // Set before posting, so a call that arrives before the delayed task runs takes the early
        // return above.
        callNotificationManager.updatePending = true;
        AppExecutors.mainHandler.postDelayed(callNotificationManager.delayedUpdateTask, 150L);
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.taskId) {
            case 0:
                return;
            case 1:
                // Entries with an empty number are skipped. Every other entry loses its contact
                // and is marked unresolved.
                for (Map.Entry entry : (Set<Map.Entry>) CallLogReader.cache.entrySet()) {
                    CallLogEntry callLogEntry = (CallLogEntry) entry.getValue();
                    if (callLogEntry.number.length() != 0) {
                        // Both fields change under the entry's lock, so code holding the same lock
                        // never sees one field changed without the other.
                        synchronized (callLogEntry.lock) {
                            callLogEntry.resolved = false;
                            callLogEntry.contact = null;
                        }
                    }
                }
                return;
            case 2:
                // markCallsRead returns the failure instead of throwing it. Null means success.
                Exception error = CallLogReader.markCallsRead();
                if (error != null) {
                    // Retries once after 10 ms. A failure is reported either way: the first error
                    // if the retry worked, or the retry's error if it also failed.
                    SystemClock.sleep(10L);
                    Exception retryError = CallLogReader.markCallsRead();
                    if (retryError == null) {
                        ErrorReporter.get().report(new Exception("markAllMissedCallsAsRead WORK DEL IT", error));
                        return;
                    } else {
                        ErrorReporter.get().report(new Exception("markAllMissedCallsAsRead NOT WORK DEL IT", retryError));
                        return;
                    }
                }
                return;
            case 3:
                MyApp.getPhoneNumberUtil();
                return;
            case 4:
                Object voicemails = AccountUtils.voicemailCache;
                // A null or empty cache triggers a load. So an empty list cached after a failure
                // does not stop the next run from loading again.
                if (voicemails == null || ((Collection) voicemails).isEmpty()) {
                    try {
                        voicemails = AccountUtils.loadVoicemails();
                    } catch (Exception e) {
                        // On a load failure the user sees error_not_available, and then also
                        // no_voicemail_number, because the list is now empty.
                        AccountUtils.showMessage(R.string.error_not_available, null);
                        List emptyList = CollectionsKt.emptyList();
                        AccountUtils.voicemailCache = emptyList;
                        ErrorReporter.get().report(e);
                        voicemails = emptyList;
                    }
                }
                // No entries shows a message. Exactly one dials its number on its phone account.
                // Several dial an empty voicemail number with no account, so telecom asks for one.
                if (((List) voicemails).isEmpty()) {
                    AccountUtils.showMessage(R.string.no_voicemail_number, null);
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
                ConcurrentHashMap cache = CallLogReader.cache;
                AccountUtils.deleteUri(CallLog.Calls.CONTENT_URI, null, null);
                return;
            case 6:
                Context context = MyApp.appContext;
                Intent intent = new Intent(context, (Class<?>) ChooseQuickSms.class).setAction("android.intent.action.MAIN");
                // Android requires this flag when an activity is started from a context that is
                // not an Activity, as the application context here is not.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return;
            case 7:
                // Task 7 is the only path into updateCallNotification in this class.
                updateCallNotification();
                return;
            case 8:
                CallRecorder.startRecording();
                return;
            case 9:
                CallRecorder.stopRecording();
                CallRecorder.startRecording();
                return;
            case 10:
                CallRecorder.stopRecording();
                return;
            default:
                int defaultZero = Widget2x2.DEFAULT_ZERO;
                Context appContext = MyApp.appContext;
                AppWidgetManager widgetManager = AppWidgetManager.getInstance(appContext);
                int[] appWidgetIds = widgetManager.getAppWidgetIds(new ComponentName(appContext, (Class<?>) Widget2x2.class));
                if (appWidgetIds.length != 0) {
                    WidgetUtils.updateWidgets(appContext, widgetManager, appWidgetIds);
                    return;
                }
                return;
        }
    }
}
