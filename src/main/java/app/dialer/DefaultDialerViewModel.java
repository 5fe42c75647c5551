package app.dialer;

import android.content.IntentFilter;
import android.os.Build;
import android.telecom.TelecomManager;
import android.util.Pair;

import app.receiver.DialerChangeListener;

import zendevex.zendevex.MyApp;

import java.util.concurrent.Future;

public final class DefaultDialerViewModel extends androidx.lifecycle.W_2 {

    public Future dialerCheckFuture = null;
    public Future defaultDialerFuture = null;
    public final DialerChangeListener dialerChangeReceiver = new DialerChangeListener(1, this);

    /**
     * Fetches the shared instance under the default ViewModelProvider key for this class.
     */
    public static DefaultDialerViewModel obtain(b0.B_2 owner) {
        E0.m_2 provider = new E0.m_2(
                owner.f(),
                owner.d(),
                owner.a(),
                12);
        v2.d_2 modelClass = v2.n_2.a(DefaultDialerViewModel.class);
        String name = modelClass.b();
        if (name == null) {
            throw new IllegalArgumentException("Local and anonymous classes can not be ViewModels");
        }
        return (DefaultDialerViewModel) provider.o(modelClass, "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(name));
    }


    public final void ensureLoaded() {
        final int API = Build.VERSION.SDK_INT;

        // The role check is skipped below API 24, so dialerCheckFuture stays null there.
        if (API >= 24 && dialerCheckFuture == null) {
            dialerCheckFuture = AppExecutors.executor.submit(new DefaultDialerTask(0));
        }
        // Registers the change receiver once; b() unregisters it and resets the future so both
        // happen again after clearing.
        if (defaultDialerFuture == null) {
            IntentFilter intentFilter = new IntentFilter(TelecomManager.ACTION_DEFAULT_DIALER_CHANGED);
            a.a_2.G(MyApp.appContext, dialerChangeReceiver, intentFilter);
            defaultDialerFuture = AppExecutors.executor.submit(new DefaultDialerTask(1));
        }
    }

    public final boolean isAppDefaultDialer() {
        ensureLoaded();

        try {
            // Blocks until the background check is done; on failure it queries the telecom manager
            // directly.
            return (Boolean) ((Pair) this.defaultDialerFuture.get()).second;
        } catch (Exception e) {
            i1.b_2.a().b(e);
            return v2.g.a(MyApp.appContext.getPackageName(), DialerUtils.getTelecomManager().getDefaultDialerPackage());
        }
    }

    public final boolean isDefaultDialer() {
        ensureLoaded();
        boolean res = false;

        try {
            // On API below 24 dialerCheckFuture is null, so this throws and the direct fallback
            // runs.
            if ((Boolean) this.dialerCheckFuture.get() && (Boolean) ((Pair) this.defaultDialerFuture.get()).second) {
                res = true;
            }
            return res;
        } catch (Exception e) {
            i1.b_2.a().b(e);
            return DialerUtils.hasDialerRole() && v2.g.a(MyApp.appContext.getPackageName(), DialerUtils.getTelecomManager().getDefaultDialerPackage());
        }
    }

    public final String getDefaultDialerPackage2() {
        ensureLoaded();

        try {
            return (String) ((Pair) this.defaultDialerFuture.get()).first;
        } catch (Exception e) {
            i1.b_2.a().b(e);
            return DialerUtils.getTelecomManager().getDefaultDialerPackage();
        }
    }

    @Override
    public final void b() {
        // A non-null future means the receiver was registered, so unregistering is safe.
        if (defaultDialerFuture != null) {
            MyApp.appContext.unregisterReceiver(dialerChangeReceiver);
            defaultDialerFuture = null;
        }
        dialerCheckFuture = null;
    }
}
