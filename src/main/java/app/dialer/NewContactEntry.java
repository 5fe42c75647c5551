/*
 * A ContactInfo fixed at -1, two empty strings and three zeros.
 */
package app.dialer;

public final class NewContactEntry extends ContactInfo {
	public NewContactEntry() {
		super(-1, "", "", 0, 0, 0);
	}
}
