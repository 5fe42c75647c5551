package app.dialer;

import androidx.collection.MutableObjectList;

import app.contacts.ui.GroupKey;

import org.json.JSONArray;

/**
 * The stored order of the starred contacts of each group.
 */
public final class StarredOrder {

    /**
     * Sorts the group's starred contacts (ContactInfo) by the stored order
     * (STARRED_SORTED_INDEXES2, contact ids under the group's hash): those in it first, in its
     * order, then the others in their current order.
     */
    public static void applySortOrder(GroupKey key, MutableObjectList contacts) {
        // A group with no stored order keeps its list as it is.
        JSONArray order = AppSettings.getStarredSortedIndexes().optJSONArray(String.valueOf(key.hashCode()));
        if (order == null) {
            return;
        }
        MutableObjectList sorted = new MutableObjectList(contacts._size);
        for (int i = 0; i < order.length(); i++) {
            // optLong gives 0 for a non-numeric entry. Ids with no matching contact are skipped.
            long id = order.optLong(i);
            for (int j = 0; j < contacts._size; j++) {
                ContactInfo contact = (ContactInfo) contacts.get(j);
                if (contact.id == id) {
                    sorted.add(contact);
                    // Removing the match leaves the unordered contacts in their current order. A
                    // repeated id takes only one contact.
                    contacts.removeAt(j);
                    break;
                }
            }
        }
        sorted.addAll(contacts);
        contacts.clear();
        contacts.addAll(sorted);
    }
}
