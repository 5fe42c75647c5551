package app.dialer;

import androidx.emoji2.text.EmojiCompat;
import androidx.emoji2.text.EmojiCompatInitializer;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

/**
 * kind 0 loads at the first onStart; kind 1 posts the load on onResume; each removes itself from
 * owner afterwards so it runs once.
 */
public final class StartupObserver implements DefaultLifecycleObserver {

	public final Lifecycle owner;
	public final int kind;

	public StartupObserver(Lifecycle owner) {
		this.kind = 0;
		this.owner = owner;
	}

	public StartupObserver(EmojiCompatInitializer initializer, Lifecycle owner) {
		this.kind = 1;
		this.owner = owner;
	}

	@Override
	public void onStart(LifecycleOwner lifecycleOwner) {
		switch (kind) {
			case 0: {

				EmojiCompat.get().load();

				Lifecycle o = owner;
				o.removeObserver(this);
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
				// The load starts half a second after the callback.
				AppExecutors.mainHandler.postDelayed(() -> EmojiCompat.get().load(), 500L);
				owner.removeObserver(this);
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
