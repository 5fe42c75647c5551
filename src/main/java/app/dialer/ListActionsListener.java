package app.dialer;

/**
 * Host of a selection list, told when the selection changes.
 */
public interface ListActionsListener {
    /**
     * Called after each change of the selection, so the host can refresh its actions.
     */
    void onSelectionUpdated();
}
