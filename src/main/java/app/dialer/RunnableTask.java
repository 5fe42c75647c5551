package app.dialer;

import callbacks.SimpleCallback;

/**
 * Runs the wrapped task when the callback fires.
 */
public final class RunnableTask extends SimpleCallback {
	public final Runnable task;

	public RunnableTask(Runnable task) {
		super(0);
		this.task = task;
	}

	@Override
	public void onCallback() {
		task.run();
	}
}
