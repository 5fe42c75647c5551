package reporting;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Reports exceptions that the app catches and goes on from, as Crashlytics non-fatal events.
 */
public final class ErrorReporter {
    private static final ErrorReporter INSTANCE = new ErrorReporter();

    public static ErrorReporter get() {
        return INSTANCE;
    }

    public static ErrorReporter getInstance() {
        return INSTANCE;
    }

    public void report(Throwable e) {
        FirebaseCrashlytics.getInstance().recordException(e);
    }
}
