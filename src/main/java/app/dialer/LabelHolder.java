package app.dialer;

/**
 * Pairs a contact with a number; highlight starts null and is set later.
 */
public final class LabelHolder {
	public final ContactInfo info;
	public final String number;

	public int[] highlight;

	public LabelHolder(ContactInfo info, String number) {
		this.info = info;
		this.number = number;
	}
}
