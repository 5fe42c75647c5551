package app.dialer;

import androidx.lifecycle.MutableLiveData;

public final class GuardedLiveData extends MutableLiveData {
    public ChangeListener guard;

    public GuardedLiveData() {
    }

    public GuardedLiveData(Object initial) {
        super(initial);
    }

    @Override
    public final void onActive() {
        if (guard != null) {
            guard.onActive();
        }
    }

    @Override
    public final void onInactive() {
        if (guard != null) {
            guard.onInactive();
        }
    }

    // The listener may veto a new value before it is set
    @Override
    public final void setValue(Object value) {
        // Without a guard every value is accepted; with one, the guard decides, given the current
        // value and the new one.
        boolean accepted = guard == null;
        if (guard != null) {
            accepted = guard.shouldDispatch(getValue(), value);
        }
        if (accepted) {
            super.setValue(value);
            // The guard is notified only after the value has been stored.
            if (guard != null) {
                guard.onDispatched(this);
            }
        }
    }
}
