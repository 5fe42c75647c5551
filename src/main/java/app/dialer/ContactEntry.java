package app.dialer;

import android.telephony.PhoneNumberUtils;

import androidx.collection.MutableObjectList;

import app.contact.data.CompositeItem;
import app.contact.data.DataItem;

import java.util.ArrayList;

/**
 * A contact as the contact card shows it: its data rows and its raw contacts.
 */
public final class ContactEntry extends ContactInfo {
    /** The card's rows (DataItem), in display order. */
    public final MutableObjectList dataItems = new MutableObjectList();
    /** The raw contacts (RawContactEntry) of accounts that this contact joins. */
    public final ArrayList rawContacts = new ArrayList();

    /** An empty contact: no id, no key, no name (a number that belongs to no contact). */
    public ContactEntry() {
        // A null lookup key makes hasRecord false; the empty name makes sectionLetter 0.
        super(0L, null, "", 0, 0L, 0);
    }

    public ContactEntry(long id, String lookupKey, String displayName, int photoState, long timestamp, int starred) {
        super(id, lookupKey, displayName, photoState, timestamp, starred);
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Adds a row. With group set, a row whose value is already shown by a phone row is added to
     * that row instead (as one of its extra actions, through a CompositeItem).
     */
    public void addItem(DataItem item, boolean group) {
        if (group) {
            for (int i = 0; i < dataItems._size; i++) {
                DataItem shown = (DataItem) dataItems.get(i);
                // PhoneNumberUtils.compare ignores formatting, so "555-1234" and "5551234" share
                // one row; only the first matching phone row takes the item.
                if (shown.isPhone() && PhoneNumberUtils.compare(shown.getValue(), item.getValue())) {
                    // The first merge wraps the shown row; later merges add to the same composite.
                    CompositeItem composite = shown instanceof CompositeItem ? (CompositeItem) shown : new CompositeItem(shown);
                    composite.items.add(item);
                    // Set at the same index, so display order is kept.
                    dataItems.set(i, composite);
                    return;
                }
            }
        }
        dataItems.add(item);
    }

    public int getDataCount() {
        return dataItems._size;
    }
}
