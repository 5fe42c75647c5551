package app.contacts.ui;

import androidx.collection.MutableObjectList;
import androidx.recyclerview.widget.DiffUtil;

/**
 * The group list plus an optional diff against the previous list.
 */
public final class GroupLoadResult {
    public DiffUtil.DiffResult group;
    public final MutableObjectList contacts;

    public GroupLoadResult(MutableObjectList contacts, DiffUtil.DiffResult group) {
        this.contacts = contacts;
        this.group = group;
    }
}
