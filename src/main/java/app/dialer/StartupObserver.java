/*
 * Triggers EmojiCompat loading from one lifecycle callback, picked by which constructor set kind.
 * The create, stop, pause and destroy callbacks do nothing for either kind.
 */
package app.dialer;

import androidx.emoji2.text.EmojiCompat;
import androidx.emoji2.text.EmojiCompatInitializer;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

/**
 * kind 0 loads at the first onStart; kind 1 posts the load on onResume; each removes itself from
 * lifecycle afterwards so it runs once.
 */
public final class StartupObserver implements DefaultLifecycleObserver {

	public final Lifecycle lifecycle;
	public final int kind;

	public StartupObserver(Lifecycle lifecycle) {
		this.kind = 0;
		this.lifecycle = lifecycle;
	}

	/**
	 * The initializer only selects this constructor and is never stored.
	 */
	public StartupObserver(EmojiCompatInitializer initializer, Lifecycle lifecycle) {
		this.kind = 1;
		this.lifecycle = lifecycle;
	}

	@Override
	public void onStart(LifecycleOwner lifecycleOwner) {
		switch (kind) {
			case 0: {

				EmojiCompat.get().load();

				// The observer is removed inside the callback, so later starts do not load again.
				lifecycle.removeObserver(this);
				break;
			}
		}
	}

	@Override
	public void onStop(LifecycleOwner lifecycleOwner) {
		switch (kind) {

		}
	}

	@Override
	public void onPause(LifecycleOwner lifecycleOwner) {
		switch (kind) {

		}
	}

	@Override
	public void onResume(LifecycleOwner lifecycleOwner) {
		switch (kind) {
			case 0: {
				break;
			}
			default:	{
				// Loading is posted 500 ms later on the main handler, after onResume has returned.
				// The observer is removed at once, before that load runs.
				AppExecutors.mainHandler.postDelayed(() -> EmojiCompat.get().load(), 500L);
				lifecycle.removeObserver(this);
				break;
			}
		}
	}

	@Override
	public void onCreate(LifecycleOwner lifecycleOwner) {
		switch (kind) {

		}
	}

	@Override
	public void onDestroy(LifecycleOwner lifecycleOwner) {
		switch (kind) {

		}
	}
}
