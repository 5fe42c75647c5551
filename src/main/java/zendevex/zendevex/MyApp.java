package zendevex.zendevex;

import I.f_2;

import app.dialer.AppExecutors;

import X.k_2;

import emoji.ConfigBuilder;

import app.call.notify.CallNotificationManager;
import app.call.notify.MissedCallNotifier;

import android.app.Application;
import android.os.Build;

import d2.d_2;

import work.ConfigurationProvider;

public final class MyApp extends Application implements ConfigurationProvider {

    public static volatile MyApp instance;
    public static final Object lock = new Object();
    public static d_2 phoneNumberUtil;

    public MyApp() {
    }

    /**
     * Double-checked lazy init; the unsynchronized first read avoids locking once the value is
     * set.
     */
    public static d_2 getPhoneNumberUtil() {
        if (phoneNumberUtil == null) {
            Object obj = lock;
            synchronized (obj) {
                if (phoneNumberUtil == null) {
                    // Needs instance set, so this must not be called before onCreate assigns it.
                    phoneNumberUtil = d_2.c(instance);
                }
            }
        }
        return phoneNumberUtil;
    }

    @Override // android.app.Application
    public final void onCreate() {
        // Assigned before super.onCreate so code reached from there can already use instance.
        instance = this;
        super.onCreate();
        CallNotificationManager notificationManager2;
        // The notification manager and missed-call work are only set up on API 26 and above.
        if (Build.VERSION.SDK_INT >= 26) {
            if (CallNotificationManager.instance == null) {
                // Locks on an interned string literal, so any other code locking on the same
                // literal shares this lock.
                synchronized ("EXTRA_ID") {
                    if (CallNotificationManager.instance == null) {
                        CallNotificationManager.instance = new CallNotificationManager(this);
                    }
                }
            }
            notificationManager2 = CallNotificationManager.instance;
            notificationManager2.getClass();
            // The missed-call notifier runs on the helper executor, off the main thread.
            AppExecutors.helper.execute(new MissedCallNotifier(notificationManager2, 0, 0));
        }
        ConfigBuilder builder = new ConfigBuilder(this, new f_2());
        builder.setExecutor(AppExecutors.executor);
        // The log level is set before k_2.c receives the builder, so it applies from the start.
        builder.logLevel = 1;
        k_2.c(builder);
    }
}
