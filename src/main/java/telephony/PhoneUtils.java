package telephony;

import android.content.Context;

import app.call.notify.CallNotificationManager;

/**
 * Phone helpers for the broadcast receivers.
 */
public abstract class PhoneUtils {

    /**
     * The one CallNotificationManager, made on first use (double-checked, on the same lock as
     * MyApp.onCreate).
     */
    public static CallNotificationManager notifierFor(Context context) {
        // The unlocked first read skips the lock once the instance exists. The second check stops
        // two threads from each making one.
        if (CallNotificationManager.instance == null) {
            synchronized ("EXTRA_ID") {
                if (CallNotificationManager.instance == null) {
                    // Only the first caller's context is used; later calls ignore theirs.
                    CallNotificationManager.instance = new CallNotificationManager(context);
                }
            }
        }
        return CallNotificationManager.instance;
    }
}
