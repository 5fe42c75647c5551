package app.dialer;

/**
 * Decides per item whether it can be picked and whether it shows as checked.
 */
public interface SelectionFilter {
	boolean isSelectable(Object item);

	boolean isChecked(Object item);
}
