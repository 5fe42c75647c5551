package util;

import android.os.Build;
import android.telecom.Connection;
import android.widget.TextView;

import app.call.notify.CallTracker;

/**
 * How a call's texts are shown: a number the network verified is marked.
 */
public abstract class CallUtils {

    /** True when the network verified the caller's number (API 30+). */
    private static boolean isVerified(CallTracker call) {
        // The version check comes first, so the API 30 method is never called on older systems.
        return Build.VERSION.SDK_INT >= 30
                && call.call.getDetails().getCallerNumberVerificationStatus()
                        == Connection.VERIFICATION_STATUS_PASSED;
    }

    /** Text shown for a call, with a check mark after it when the caller's number is verified. */
    public static CharSequence decorate(CallTracker call, CharSequence text) {
        // Null or empty text is returned as it is, with no mark.
        if (text == null || text.length() == 0 || !isVerified(call)) {
            return text;
        }
        // Joining with a String gives plain text, so any styling spans on text are lost.
        return text + " \u2713";
    }

    /**
     * Marks the line that shows the call's number: a lock icon at its end for a verified number.
     * A null call clears the mark.
     */
    public static void bindCall(TextView view, CallTracker call) {
        // Drawable id 0 means none, so an unverified or null call removes a lock set before.
        int icon = call != null && isVerified(call) ? android.R.drawable.ic_secure : 0;
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, icon, 0);
    }
}
