package calls;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.telecom.Call;
import android.telecom.GatewayInfo;

import androidx.collection.MutableObjectList;
import androidx.collection.ObjectList;

import app.call.notify.CallTracker;
import app.call.notify.StateHolder;
import app.dialer.AppExecutors;

import java.util.List;

import zendevex.zendevex.MyApp;
import zendevex.zendevex.phone.InCallServiceImpl;

/**
 * The app's call manager: keeps InCallServiceImpl.callList in step with the service's calls (one
 * CallTracker per Call, made only here) and republishes the call state on the main thread.
 */
public abstract class CallManagerHolder {

    public static Context getContext() {
        return MyApp.instance;
    }

    /** The call the in-call screen shows, as last published in InCallServiceImpl.callState. */
    public static CallTracker getPrimaryCall() {
        StateHolder state = (StateHolder) InCallServiceImpl.callState.getValue();
        return state != null ? state.call : null;
    }

    /**
     * Rebuilds the call list from the service's calls in their order: a call that already has a
     * wrapper keeps it, a new call gets a new one. Then the state is republished.
     */
    public static void refreshCalls() {
        List<Call> calls = InCallServiceImpl.instance.getCalls();
        ObjectList old = InCallServiceImpl.callList;
        MutableObjectList list = new MutableObjectList(calls.size());
        for (Call call : calls) {
            CallTracker wrapper = null;
            for (int i = 0; i < old._size; i++) {
                if (((CallTracker) old.content[i]).call == call) {
                    wrapper = (CallTracker) old.content[i];
                    break;
                }
            }
            list.add(wrapper != null ? wrapper : new CallTracker(call));
        }
        InCallServiceImpl.callList = list;
        refreshState();
    }

    /**
     * Runs the state update (InCallServiceImpl.mainExecutor) at once on the main thread, so the
     * published state is current when this returns; from another thread it is posted there.
     */
    public static void refreshState() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            InCallServiceImpl.mainExecutor.run();
        } else {
            AppExecutors.mainHandler.post(InCallServiceImpl.mainExecutor);
        }
    }

    /** Drops the wrappers of destroyed calls from the call list, then republishes the state. */
    public static void cleanup() {
        ObjectList old = InCallServiceImpl.callList;
        MutableObjectList list = new MutableObjectList(old._size);
        for (int i = 0; i < old._size; i++) {
            CallTracker wrapper = (CallTracker) old.content[i];
            if (!wrapper.destroyed) {
                list.add(wrapper);
            }
        }
        InCallServiceImpl.callList = list;
        refreshState();
    }

    /** Forgets the pending auto-redial when it is for this call's address. */
    public static void clearRedial(Call.Details details) {
        InCallServiceImpl service = InCallServiceImpl.instance;
        if (service != null) {
            GatewayInfo gatewayInfo = details.getGatewayInfo();
            Uri address = gatewayInfo != null ? gatewayInfo.getOriginalAddress() : details.getHandle();
            if (address != null && address.equals(service.ringtoneUri)) {
                service.ringtoneUri = null;
            }
        }
    }
}
