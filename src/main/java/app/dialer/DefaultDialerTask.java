/*
 * Runs one default-dialer or phone-account query, chosen by kind, as a Callable so callers can
 * submit it to an executor and read the result through a Future. Kind 0 returns a Boolean, kind 1
 * a Pair, and kinds 2, 3 and any other a List.
 */
package app.dialer;

import android.util.Pair;

import zendevex.zendevex.MyApp;

import reporting.ErrorReporter;

import kotlin.collections.CollectionsKt;

import java.util.List;
import java.util.concurrent.Callable;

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
                    String packageName = DialerUtils.getTelecomManager().getDefaultDialerPackage();

                    // Comparing from the app's own package name means a null default package
                    // yields false instead of throwing.
                    return new Pair<>(packageName, MyApp.appContext.getPackageName().equals(packageName));
                }
            case 2:
                {
                    List list;
                    try {
                        // Query failures are reported and turned into an empty list so the future
                        // still completes normally; kinds 0 and 1 have no such guard, and their
                        // exceptions surface from Future.get wrapped in an ExecutionException.
                        list = DialerUtils.getCallCapablePhoneAccounts();
                    } catch (Exception e) {
                        ErrorReporter.get().report(e);
                        list = CollectionsKt.emptyList();
                    }
                    return list;
                }

            case 3:
                {
                    List list;
                    try {
                        list = DialerUtils.getSelfManagedPhoneAccounts();
                    } catch (Exception e) {
                        ErrorReporter.get().report(e);
                        list = CollectionsKt.emptyList();
                    }
                    return list;
                }
            default:
                {
                    List list;
                    try {
                        list = DialerUtils.queryInCallServices();
                    } catch (Exception e) {
                        ErrorReporter.get().report(e);
                        list = CollectionsKt.emptyList();
                    }
                    return list;
                }
            }
        }
}
