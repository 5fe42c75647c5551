/*
 * Callbacks GuardedLiveData makes when active, inactive, before setting a value, and after.
 */
package app.dialer;

public interface ChangeListener {
    void onActive();
    void onInactive();
    boolean shouldDispatch(Object current, Object value);
    void onDispatched(GuardedLiveData liveData);
}
