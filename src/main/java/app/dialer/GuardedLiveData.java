package app.dialer;

public final class GuardedLiveData extends androidx.lifecycle.C_2 {
    public ChangeListener guard;

    public GuardedLiveData() {
    }

    public GuardedLiveData(Object initial) {
        super(initial);
    }

    @Override
    public final void g() {
        if (guard != null) {
            guard.onActive();
        }
    }

    @Override
    public final void h() {
        if (guard != null) {
            guard.onInactive();
        }
    }

    // The listener may veto a new value before it is set
    @Override
    public final void j(Object value) {
        // Without a guard every value is accepted; with one, the guard decides, given the current
        // value d() and the new one.
        boolean flag = guard == null;
        if (guard != null) {
            flag = guard.shouldDispatch(d(), value);
        }
        if (flag) {
            super.j(value);
            // The guard is notified only after the value has been stored.
            if (guard != null) {
                guard.onDispatched(this);
            }
        }
    }
}
