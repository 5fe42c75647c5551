package app.selection.ui;

import app.dialer.SectionIndexLoader;

/**
 * Supplies the ItemSource that backs a selection list.
 */
public interface ItemProvider
{
    SectionIndexLoader getSource();
}
