package app.dialer;

/**
 * Pairs a contact with a key; values starts null and is set later.
 */
public final class LabelHolder {
	public final ContactInfo info;
	public final String key;

	public int[] values;

	public LabelHolder(ContactInfo info, String key) {
		this.info = info;
		this.key = key;
	}
}
