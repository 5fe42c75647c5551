package app.dialer;

import android.util.Pair;

import zendevex.zendevex.MyApp;

import reporting.ErrorReporter;

import kotlin.collections.CollectionsKt;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Runs dialer checks off the main thread; kind selects which check or list to run.
 */
public final class DefaultDialerTask implements Callable {

    public final int kind;

    public DefaultDialerTask(int kind) {
        this.kind = kind;
    }

    @Override
    public Object call() {
        switch (kind) {
            case 0:
                return DialerUtils.hasDialerRole();

            case 1:
                {
                    String s = DialerUtils.getTelecomManager().getDefaultDialerPackage();

                    // Pair holds the default dialer package and whether it is this app's package.
                    return new Pair<>(s, MyApp.appContext.getPackageName().equals(s));
                }
            case 2:
                {
                    List l;
                    try {
                        l = DialerUtils.getCallCapablePhoneAccounts();
                    } catch (Exception e) {
                        // Load failures are reported and replaced with a fallback list, so callers
                        // never get an exception.
                        ErrorReporter.get().report(e);
                        l = CollectionsKt.emptyList();
                    }
                    return l;
                }

            case 3:
                {
                    List l;
                    try {
                        l = DialerUtils.getSelfManagedPhoneAccounts();
                    } catch (Exception e) {
                        ErrorReporter.get().report(e);
                        l = CollectionsKt.emptyList();
                    }
                    return l;
                }
            default:
                {
                    List l;
                    try {
                        l = DialerUtils.queryInCallServices();
                    } catch (Exception e) {
                        ErrorReporter.get().report(e);
                        l = CollectionsKt.emptyList();
                    }
                    return l;
                }
            }
        }
}
