package app.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telecom.TelecomManager;

import androidx.lifecycle.e;

import zendevex.zendevex.MyApp;
import ui.LifecycleHost;
import util.ContextUtils;

/**
 * Listens for default-dialer changes only between the lifecycle callbacks i and n, and runs
 * onChange on each broadcast.
 */
public final class DialerChangeReceiver extends BroadcastReceiver implements e {

	public final Runnable onChange;

	public DialerChangeReceiver(LifecycleHost h, Runnable onChange) {
		this.onChange = onChange;
		// Adding itself to the lifecycle here means the receiver is registered and unregistered by
		// the callbacks below.
		h.getLifecycle().a(this);
	}

	@Override
	public void a() {
	}

	@Override
	public void b() {
	}

	@Override
	public void d() {
	}

	@Override
	public void g() {
	}

	@Override
	public void i() {
		ContextUtils.registerReceiver(MyApp.instance, this, new IntentFilter(TelecomManager.ACTION_DEFAULT_DIALER_CHANGED));
	}

	@Override
	public void n() {
		// Must be paired with the registration in i; unregistering without it throws.
		MyApp.instance.unregisterReceiver(this);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		onChange.run();
	}
}
