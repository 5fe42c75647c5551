package app.selection.ui;

/**
 * The holder of a nested contact grid (ItemClickHolder): it owns the selection the grid's cells
 * toggle, and brings the grid back in line with it.
 */
public interface GridSelectionOwner {
    /**
     * Redraws the grid's cells from the selection this holder owns.
     */
    void syncState();
}
