/*
 * A callback given a MenuEntry; ItemViewHolder passes one to ThemedPopupController.
 */
package app.dialer;

public interface OnItemActionListener {
	void onItemAction(MenuEntry entry);
}
