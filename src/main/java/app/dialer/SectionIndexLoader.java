package app.dialer;

import android.os.CancellationSignal;

import androidx.collection.MutableObjectList;
import androidx.collection.ObjectList;
import androidx.collection.ObjectListKt;

import common.IndexData;

/**
 * Builds the fast-scroll index of a contact list: one section per run of names with the same
 * first letter ("#" for names not starting with a letter).
 */
public final class SectionIndexLoader extends AsyncLoaderViewModel {
    /**
     * Written before a load and read once per load, which works on that one snapshot.
     */
    public volatile ObjectList items = ObjectListKt.emptyObjectList();

    @Override
    public Object loadInBackground(CancellationSignal signal) {
        ObjectList list = this.items;
        // 27 fits A-Z plus "#"; the lists grow when names use other alphabets.
        MutableObjectList sections = new MutableObjectList(27);
        MutableObjectList positions = new MutableObjectList(27);
        String last = null;
        for (int i = 0, n = list._size; i < n; i++) {
            signal.throwIfCanceled();
            String name = ((ContactInfo) list.get(i)).displayName;
            String label = "#";
            // codePointAt keeps a letter outside the BMP whole instead of splitting a surrogate
            // pair.
            if (name != null && name.length() != 0 && Character.isLetter(name.codePointAt(0))) {
                label = name.substring(0, Character.charCount(name.codePointAt(0))).toUpperCase();
            }
            // Sections follow runs, not letters, so an unsorted list can give the same letter
            // twice.
            if (label.equals(last)) {
                ((int[]) positions.last())[1] = i;
            } else {
                sections.add(label);
                positions.add(new int[] {i, i});
                last = label;
            }
        }
        return new IndexData(sections, positions);
    }

    /**
     * Returns the section holding the item at position, or -1 when no section holds it.
     */
    public int sectionOf(int position) {
        // Uses the last published index, which can lag behind items.
        IndexData data = (IndexData) liveData.getValue();
        if (data != null) {
            for (int i = 0, n = data.positions._size; i < n; i++) {
                int[] range = (int[]) data.positions.get(i);
                // Inclusive on both ends, matching the [first, last] ranges built in
                // loadInBackground.
                if (position >= range[0] && position <= range[1]) {
                    return i;
                }
            }
        }
        return -1;
    }
}
