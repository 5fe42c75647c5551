package app.dialer;

import androidx.collection.ObjectList;

import app.contacts.ui.GroupKey;

/**
 * One section of the contact list shown as a grid (the starred contacts of a group or account):
 * the group it belongs to and its contacts (ContactInfo) in order. It is itself the first row (id
 * -1) of the contact list, which shows it as a nested grid.
 */
public final class ContactSection extends ContactInfo {
    public final GroupKey key;
    public final ObjectList items;

    public ContactSection(GroupKey key, ObjectList items) {
        // Id -1 marks this as the section row; it carries no lookup key, name or photo.
        super(-1L, null, null, 0, 0L, 0);
        this.key = key;
        this.items = items;
    }
}
