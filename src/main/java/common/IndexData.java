package common;

import androidx.collection.ObjectList;

/**
 * Fast-scroll index of a list: section labels, and for each section its first and last item
 * position as int[2].
 */
public final class IndexData {
    /**
     * The two lists run in parallel: entry i of positions holds the first and last item of section
     * i.
     */
    public final ObjectList sections;
    public final ObjectList positions;

    public IndexData(ObjectList sections, ObjectList positions) {
        this.sections = sections;
        this.positions = positions;
    }
}
