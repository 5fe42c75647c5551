package app.dialer;

import androidx.collection.IntList;
import androidx.collection.ObjectList;

/**
 * Items matching a query, with the match positions (null when the query is empty).
 */
public final class SearchResult {
    public final ObjectList items;
    public final String query;
    /**
     * Read only when the query is non-empty.
     */
    public final IntList positions;

    public SearchResult(ObjectList items, String query, IntList positions) {
        this.items = items;
        this.query = query;
        this.positions = positions;
    }
}
