package app.dialer;

/**
 * Tells a list diff whether another item is the same item and whether it has the same contents.
 */
public interface DiffableItem {
	boolean sameContentsAs(Object item);

	/**
	 * Whether both stand for the same entry, even if what they show differs.
	 */
	boolean sameItemAs(Object item);
}
