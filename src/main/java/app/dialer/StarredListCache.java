package app.dialer;

import androidx.collection.MutableObjectList;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The last loaded contact list of each group (key: GroupKey.computeHash). When the list starts with
 * the starred grid (a ContactSection), reordering the starred contacts re-sorts it in place.
 */
public final class StarredListCache {
    /**
     * Static, so the lists outlive any screen and are shared across the process.
     */
    public static final Map<Integer, MutableObjectList> lists = new ConcurrentHashMap<>();
}
