/*
 * Ties a receiver for default-dialer-changed broadcasts to the lifecycle passed in. The
 * constructor adds it as an observer; onCreate registers it non-exported on the application
 * context, and onDestroy removes it. Every broadcast that arrives in between runs onChange.
 */
package app.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telecom.TelecomManager;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import zendevex.zendevex.MyApp;

/**
 * Listens for default-dialer changes only between onCreate and onDestroy, and runs
 * onChange on each broadcast.
 */
public final class DialerChangeReceiver extends BroadcastReceiver implements DefaultLifecycleObserver {

	public final Runnable onChange;

	public DialerChangeReceiver(LifecycleOwner owner, Runnable onChange) {
		this.onChange = onChange;
		// If the owner is already created, the lifecycle replays onCreate here, so registration
		// still happens.
		owner.getLifecycle().addObserver(this);
	}

	@Override
	public void onStart(LifecycleOwner owner) {
	}

	@Override
	public void onStop(LifecycleOwner owner) {
	}

	@Override
	public void onPause(LifecycleOwner owner) {
	}

	@Override
	public void onResume(LifecycleOwner owner) {
	}

	@Override
	public void onCreate(LifecycleOwner owner) {
		// The receiver is registered on the application context, not the owner, so onDestroy must
		// unregister from that same context.
		ContextCompat.registerReceiver(MyApp.instance, this, new IntentFilter(TelecomManager.ACTION_DEFAULT_DIALER_CHANGED), ContextCompat.RECEIVER_NOT_EXPORTED);
	}

	@Override
	public void onDestroy(LifecycleOwner owner) {
		// Must be paired with the registration in onCreate; unregistering without it throws.
		MyApp.instance.unregisterReceiver(this);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A receiver registered without a handler gets broadcasts on the main thread, so onChange
		// runs there.
		onChange.run();
	}
}
