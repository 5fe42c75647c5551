package app.contacts.ui;

import j0.p_2;
import o.r_2;

/**
 * The group list plus an optional diff against the previous list.
 */
public final class GroupLoadResult {
    public p_2 group;
    public final r_2 contacts;

    public GroupLoadResult(r_2 contacts, p_2 group) {
        this.contacts = contacts;
        this.group = group;
    }
}
