package app.selection.ui;

import app.dialer.ResultLoader;

/**
 * Supplies the ItemSource that backs a selection list.
 */
public interface ItemProvider
{
    ResultLoader getSource();
}
