package app.dialer;

/**
 * Placeholder contact with id -1 and empty fields.
 */
public final class UnknownDateEntry extends ContactInfo {
	public UnknownDateEntry() {
		super(-1, "", "", 0, 0, 0);
	}
}
