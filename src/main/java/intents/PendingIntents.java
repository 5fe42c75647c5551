package intents;

import android.app.PendingIntent;
import android.content.Intent;

import zendevex.zendevex.MyApp;
import zendevex.zendevex.phone.MissedCallReceiver;

/**
 * PendingIntents for the notification actions, all handled by MissedCallReceiver.
 */
public abstract class PendingIntents {

    /** An explicit broadcast of this action to MissedCallReceiver, immutable. */
    public static PendingIntent forAction(String action) {
        // The component makes the broadcast explicit, and the action tells the receiver which
        // button was tapped.
        Intent intent = new Intent(action, null, MyApp.instance, MissedCallReceiver.class);
        // All requests share code 0. The intents differ in action, so each action keeps its own
        // PendingIntent.
        return PendingIntent.getBroadcast(MyApp.instance, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }
}
