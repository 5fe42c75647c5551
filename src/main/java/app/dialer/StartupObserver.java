package app.dialer;

import androidx.emoji2.text.EmojiCompatInitializer;
import androidx.lifecycle.e;
import androidx.lifecycle.v_2;

import startup.LoadTask;
import startup.StartupLoader;
import util.ContextUtils;

/**
 * kind 0 loads at the first a callback; kind 1 posts a LoadTask on g; each removes itself from
 * owner afterwards so it runs once.
 */
public final class StartupObserver implements e {

	public final v_2 owner;
	public final int kind;

	public StartupObserver(v_2 owner) {
		this.kind = 0;
		this.owner = owner;
	}

	public StartupObserver(EmojiCompatInitializer initializer, v_2 owner) {
		this.kind = 1;
		this.owner = owner;
	}

	@Override
	public void a() {
		switch (kind) {
			case 0: {

				StartupLoader.getInstance().load();

				v_2 o = owner;
				o.f(this);
				break;
			}
		}
	}

	@Override
	public void b() {
		switch (kind) {

		}
	}

	@Override
	public void d() {
		switch (kind) {

		}
	}

	@Override
	public void g() {
		switch (kind) {
			case 0: {
				break;
			}
			default:	{
				// The load starts half a second after the callback.
				ContextUtils.mainHandler().postDelayed(new LoadTask(), 500L);
				owner.f(this);
				break;
			}
		}
	}

	@Override
	public void i() {
		switch (kind) {

		}
	}

	@Override
	public void n() {
		switch (kind) {

		}
	}
}
