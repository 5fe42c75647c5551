/*
 * Caches, per activity, whether this app is the default dialer and holds the dialer role, by
 * running DefaultDialerTask queries in the background and blocking on their futures only when a
 * getter needs the answer. Every getter first calls ensureLoaded, which submits the queries and
 * registers a receiver for default-dialer changes; if reading a future fails, the getter reports
 * the error and recomputes the answer synchronously.
 */
package app.dialer;

import android.content.IntentFilter;
import android.os.Build;
import android.telecom.TelecomManager;
import android.util.Pair;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.receiver.DialerChangeListener;

import zendevex.zendevex.MyApp;

import reporting.ErrorReporter;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;

import java.util.concurrent.Future;

public final class DefaultDialerViewModel extends ViewModel {

    /**
     * Result of kind 0, the role check; it stays null below API 24.
     */
    public Future dialerCheckFuture = null;
    /**
     * Result of kind 1, a Pair of the default package and whether it is this app; it is non-null
     * exactly while the receiver is registered.
     */
    public Future defaultDialerFuture = null;
    public final DialerChangeListener dialerChangeReceiver = new DialerChangeListener(1, this);

    public static DefaultDialerViewModel obtain(FragmentActivity owner) {
        ViewModelProvider provider = new ViewModelProvider(
                owner.getViewModelStore(),
                owner.getDefaultViewModelProviderFactory(),
                owner.getDefaultViewModelCreationExtras());
        KClass modelClass = Reflection.getOrCreateKotlinClass(DefaultDialerViewModel.class);
        String name = modelClass.getQualifiedName();
        if (name == null) {
            throw new IllegalArgumentException("Local and anonymous classes can not be ViewModels");
        }
        // The key is the provider's default-key prefix plus the qualified class name, so repeated
        // calls on the same owner return the same instance.
        return (DefaultDialerViewModel) provider.get("androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(name), modelClass);
    }


    public final void ensureLoaded() {
        if (Build.VERSION.SDK_INT >= 24 && dialerCheckFuture == null) {
            dialerCheckFuture = AppExecutors.executor.submit(new DefaultDialerTask(0));
        }
        // Registers the change receiver once; onCleared() unregisters it and resets the future so both
        // happen again after clearing.
        if (defaultDialerFuture == null) {
            IntentFilter intentFilter = new IntentFilter(TelecomManager.ACTION_DEFAULT_DIALER_CHANGED);
            ContextCompat.registerReceiver(MyApp.instance, dialerChangeReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
            defaultDialerFuture = AppExecutors.executor.submit(new DefaultDialerTask(1));
        }
    }

    public final boolean isAppDefaultDialer() {
        ensureLoaded();

        try {
            // get blocks until the background query finishes; the Pair's second value says whether
            // this app is the default dialer.
            return (Boolean) ((Pair) this.defaultDialerFuture.get()).second;
        } catch (Exception e) {
            ErrorReporter.get().report(e);
            return Intrinsics.areEqual(MyApp.instance.getPackageName(), DialerUtils.getTelecomManager().getDefaultDialerPackage());
        }
    }

    public final boolean isDefaultDialer() {
        ensureLoaded();
        boolean result = false;

        try {
            // True only when both the role check and the package comparison succeed; for example,
            // holding the role while another package is default gives false.
            if ((Boolean) this.dialerCheckFuture.get() && (Boolean) ((Pair) this.defaultDialerFuture.get()).second) {
                result = true;
            }
            return result;
        } catch (Exception e) {
            ErrorReporter.get().report(e);
            return DialerUtils.hasDialerRole() && Intrinsics.areEqual(MyApp.instance.getPackageName(), DialerUtils.getTelecomManager().getDefaultDialerPackage());
        }
    }

    public final String getDefaultDialerPackage() {
        ensureLoaded();

        try {
            return (String) ((Pair) this.defaultDialerFuture.get()).first;
        } catch (Exception e) {
            ErrorReporter.get().report(e);
            return DialerUtils.getTelecomManager().getDefaultDialerPackage();
        }
    }

    @Override
    public final void onCleared() {
        // Unregistering only when a future exists keeps the receiver from being removed twice,
        // which unregisterReceiver rejects with an IllegalArgumentException.
        if (defaultDialerFuture != null) {
            MyApp.appContext.unregisterReceiver(dialerChangeReceiver);
            defaultDialerFuture = null;
        }
        dialerCheckFuture = null;
    }
}
