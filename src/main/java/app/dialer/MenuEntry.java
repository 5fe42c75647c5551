package app.dialer;

import zendevex.zendevex.MyApp;

/**
 * An id of -1 marks a title row, with isTitle set, as opposed to an action.
 */
public final class MenuEntry {
	public final long id;
	public final CharSequence label;
	public final Boolean checked;
	public int iconRes;
	public boolean isTitle;

	public MenuEntry(long id, CharSequence label, Boolean checked) {
		this.id = id;
		this.label = label;
		this.checked = checked;
	}

	public MenuEntry(long id, int labelRes, Boolean checked) {
		this.id = id;
		this.label = MyApp.instance.getString(labelRes);
		this.checked = checked;
	}
}
