package app.dialer;

import registry.ListenerRegistry;

/**
 * Checks for a change of the source's counter when calling {@link #hasChanged()}.
 */
public final class ChangeTracker {

	public final ListenerRegistry source;
	public final ContactInfo contact;
	public int lastValue;

	public ChangeTracker(ListenerRegistry source, ContactInfo contact) {
		this.source = source;
		lastValue = source.counter.get();
		this.contact = contact;
	}

	/**
	 * Return true if the counter differs from the value read when this object
	 * was initialized.
	 */
	public boolean hasChanged() {
		// Any difference counts as a change, including a counter that wrapped around.
		return source.counter.get() != lastValue;
	}
}
