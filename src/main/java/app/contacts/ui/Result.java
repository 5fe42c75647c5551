package app.contacts.ui;

import androidx.collection.ObjectList;
import androidx.recyclerview.widget.DiffUtil;

/**
 * One load of the contact list: the group it shows, its rows, and flags: 1 a new group (the list
 * goes back to the top), 2 already shown once.
 */
public final class Result {
    public int flags;
    public GroupEntry group;
    public ObjectList items;
    public DiffUtil.DiffResult diff;
}
