package app.dialer;

import zendevex.zendevex.MyApp;

/**
 * An id of -1 marks a title row, with hasExtra set, as opposed to an action.
 */
public final class MenuEntry {
	public final long id;
	public final CharSequence label;
	public final Boolean checked;
	public int iconRes;
	public boolean hasExtra;

	public MenuEntry(long id, CharSequence label, Boolean checked) {
		this.id = id;
		this.label = label;
		this.checked = checked;
	}

	public MenuEntry(long id, int label, Boolean checked) {
		this.id = id;
		this.label = MyApp.instance.getString(label);
		this.checked = checked;
	}
}
