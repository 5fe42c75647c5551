package app.selection.ui;

import app.dialer.ItemSource;

/**
 * Supplies the ItemSource that backs a selection list.
 */
public interface ItemProvider
{
    ItemSource getSource();
}
