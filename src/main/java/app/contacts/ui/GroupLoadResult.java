/*
 * Pairs a loaded group list with its diff against the prior list; diff is cleared after delivery.
 */
package app.contacts.ui;

import androidx.collection.MutableObjectList;
import androidx.recyclerview.widget.DiffUtil;

public final class GroupLoadResult {
    public DiffUtil.DiffResult diff;
    public final MutableObjectList groups;

    public GroupLoadResult(MutableObjectList groups, DiffUtil.DiffResult diff) {
        this.groups = groups;
        this.diff = diff;
    }
}
