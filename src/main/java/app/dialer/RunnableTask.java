/*
 * Turns a Runnable into an EmojiCompat init callback, running it when initialization succeeds.
 */
package app.dialer;

import androidx.emoji2.text.EmojiCompat;

public final class RunnableTask extends EmojiCompat.InitCallback {
	public final Runnable task;

	public RunnableTask(Runnable task) {
		super();
		this.task = task;
	}

	@Override
	public void onInitialized() {
		task.run();
	}
}
