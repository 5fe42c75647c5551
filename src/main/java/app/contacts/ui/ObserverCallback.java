/*
 * Runs on each call-state value. A null state counts as no call. The fragment's call is updated,
 * and the fragment is removed whenever there is no call or the call's state is not incoming.
 */
package app.contacts.ui;

import app.call.notify.CallTracker;
import app.call.notify.RingerSilenceFragment;
import app.call.notify.StateHolder;
import app.telecom.CallStates;
import compat.AndroidCompat;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Observer function for the call state. Kind 2 keeps RingerSilenceFragment's call current and
 * removes the fragment once that call no longer rings.
 */
public final class ObserverCallback implements Function1 {
    public final int kind;
    public final Object target;

    public ObserverCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public Object invoke(Object value) {
        RingerSilenceFragment fragment = (RingerSilenceFragment) target;
        StateHolder state = (StateHolder) value;
        CallTracker call = state != null ? state.call : null;
        // Set before the check, so even a fragment being removed holds the latest call, or null.
        fragment.callTracker = call;
        if (call == null || !AndroidCompat.isIncomingState(CallStates.getState(call.call))) {
            // Allowing state loss lets the removal go through even after the fragment manager has
            // saved its state.
            fragment.getParentFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
        return Unit.INSTANCE;
    }
}
