package ui;

import android.content.Context;
import android.content.Intent;

import zendevex.zendevex.MyApp;
import zendevex.zendevex.phone.TelephoneActivity;

/**
 * Brings the in-call screen to the front.
 */
public abstract class CallScreenLauncher {

    /**
     * Starts TelephoneActivity in a new task (NEW_TASK | NO_USER_ACTION), with the
     * dial pad shown when showDialpad is true.
     */
    public static void show(boolean showDialpad) {
        // An application context has no task of its own, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        Context context = MyApp.instance;
        Intent intent = new Intent(context, TelephoneActivity.class).setAction("android.intent.action.MAIN");
        // NO_USER_ACTION keeps the activity being left from getting onUserLeaveHint.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.putExtra("SHOW_DIALPAD", showDialpad);
        context.startActivity(intent);
    }
}
