package zendevex.zendevex;

import androidx.emoji2.text.EmojiCompat;
import androidx.emoji2.text.FontRequestEmojiCompatConfig.FontProviderHelper;

import app.dialer.AppExecutors;

import emoji.ConfigBuilder;

import app.call.notify.CallNotificationManager;
import app.call.notify.MissedCallNotifier;

import android.app.Application;
import android.os.Build;

import androidx.work.Configuration;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

public final class MyApp extends Application implements Configuration.Provider {

    public static volatile MyApp instance;
    /** The application context, set with instance. */
    public static volatile android.content.Context appContext;
    public static final Object lock = new Object();
    public static volatile PhoneNumberUtil phoneNumberUtil;

    public MyApp() {
    }

    /**
     * Double-checked lazy init; the unsynchronized first read avoids locking once the value is
     * set.
     */
    public static PhoneNumberUtil getPhoneNumberUtil() {
        if (phoneNumberUtil == null) {
            synchronized (lock) {
                if (phoneNumberUtil == null) {
                    // Loads the numbering metadata once, on the first call.
                    phoneNumberUtil = PhoneNumberUtil.getInstance();
                }
            }
        }
        return phoneNumberUtil;
    }

    @Override // android.app.Application
    public final void onCreate() {
        // Assigned before super.onCreate so code reached from there can already use instance.
        instance = this;
        appContext = this;
        super.onCreate();
        CallNotificationManager notificationManager;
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
            notificationManager = CallNotificationManager.instance;
            notificationManager.getClass();
            // The missed-call notifier runs on the serial executor, off the main thread.
            AppExecutors.serialExecutor.execute(new MissedCallNotifier(notificationManager, 0, 0));
        }
        ConfigBuilder builder = new ConfigBuilder(this, new FontProviderHelper());
        builder.setLoadingExecutor(AppExecutors.executor);
        // The manual load strategy is set before init receives the builder: StartupObserver starts
        // the load once the process lifecycle is started.
        builder.setMetadataLoadStrategy(EmojiCompat.LOAD_STRATEGY_MANUAL);
        EmojiCompat.init(builder);
    }

    /**
     * WorkManager is initialized on demand with this configuration, the first time it is used.
     */
    @Override // androidx.work.Configuration.Provider
    public final Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
}
