/*
 * Holds preference values keyed by PreferenceKey in an insertion-ordered map that can be frozen
 * against further writes. set stores or replaces a value, or removes it when the value is null.
 * Equality, hashing and printing depend only on the map contents, not on the frozen flag.
 */
package datastore;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public final class MutablePreferences {
    public final LinkedHashMap prefs;
    // once set, the preferences may no longer be changed
    public final AtomicBoolean frozen;

    public MutablePreferences(LinkedHashMap prefs, boolean frozen) {
        // The given map is kept as is, so writes through set are visible to anyone else holding
        // it.
        this.prefs = prefs;
        this.frozen = new AtomicBoolean(frozen);
    }

    public final void set(PreferenceKey key, Object value) {
        if (this.frozen.get()) {
            throw new IllegalStateException("Do mutate preferences once returned to DataStore.");
        }
        if (value == null) {
            if (this.frozen.get()) {
                throw new IllegalStateException("Do mutate preferences once returned to DataStore.");
            }
            this.prefs.remove(key);
        } else if (value instanceof Set) {
            // A Set value is stored as an unmodifiable set of its elements, so later changes to
            // the caller's set are not seen.
            this.prefs.put(key, Collections.unmodifiableSet(CollectionsKt.toSet((Iterable) value)));
        } else {
            this.prefs.put(key, value);
        }
    }

    public final boolean equals(Object other) {
        if (other instanceof MutablePreferences) {
            MutablePreferences realOther = (MutablePreferences) other;
            return Intrinsics.areEqual(this.prefs, realOther.prefs);
        }
        return false;
    }

    public final int hashCode() {
        return this.prefs.hashCode();
    }

    public final String toString() {
        // With limit -1, every entry is printed. Keys a=1 and b=2 give "{", "  a = 1,", "  b = 2"
        // and "}" on separate lines.
        return CollectionsKt.joinToString(this.prefs.entrySet(), ",\n", "{\n", "\n}", -1, "...", EntryFormatter.DEFAULT);
    }

    public MutablePreferences(boolean frozen) {
        this(new LinkedHashMap(), frozen);
    }
}
