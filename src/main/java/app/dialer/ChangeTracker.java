package app.dialer;

import java.util.concurrent.atomic.AtomicInteger;

import registry.ListenerRegistry;

/**
 * Checks for a change of the source's counter when calling {@link #hasChanged()}.
 */
public final class ChangeTracker {

	public final ListenerRegistry source;
	public final ContactInfo info;
	public int lastValue;

	public ChangeTracker(ListenerRegistry source, ContactInfo info) {
		this.source = source;
		lastValue = ((AtomicInteger) source.counter).get();
		this.info = info;
	}

	/**
	 * Return true if the counter differs from the value read when this object
	 * was initialized.
	 */
	public boolean hasChanged() {
		// Any difference counts as a change, including a counter that wrapped around.
		return ((AtomicInteger) source.counter).get() != lastValue;
	}
}
