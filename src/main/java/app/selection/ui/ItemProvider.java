package app.selection.ui;

import app.dialer.SectionIndexLoader;

/**
 * Supplies the section index loader that backs a selection list.
 */
public interface ItemProvider
{
    SectionIndexLoader getSource();
}
