package reporting;

import android.util.Log;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import zendevex.zendevex.MyApp;

/**
 * Reports exceptions that the app catches and goes on from, as Crashlytics non-fatal events.
 * This build ships no Firebase project settings (google_app_id), so there is no FirebaseApp:
 * then the exception is only logged.
 */
public final class ErrorReporter {
    private static final ErrorReporter INSTANCE = new ErrorReporter();

    /**
     * get and getInstance return the same single instance.
     */
    public static ErrorReporter get() {
        return INSTANCE;
    }

    public static ErrorReporter getInstance() {
        return INSTANCE;
    }

    public void report(Throwable e) {
        // The check runs on every report, so once a FirebaseApp exists, reports go to Crashlytics
        // from then on.
        if (FirebaseApp.getApps(MyApp.appContext).isEmpty()) {
            Log.w("ErrorReporter", e);
        } else {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
