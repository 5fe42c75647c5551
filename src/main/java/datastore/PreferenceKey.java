/*
 * Names a preference. Two keys are equal when their names are equal, and the name also serves as
 * the hash and the printed form.
 */
package datastore;

import kotlin.jvm.internal.Intrinsics;

public final class PreferenceKey {
    public final String name;

    public PreferenceKey(String name) {
        this.name = name;
    }

    public final boolean equals(Object other) {
        if (other instanceof PreferenceKey) {
            PreferenceKey realOther = (PreferenceKey) other;
            return Intrinsics.areEqual(this.name, realOther.name);
        }
        return false;
    }

    public final int hashCode() {
        // A null name makes this throw NullPointerException.
        return this.name.hashCode();
    }

    public final String toString() {
        return this.name;
    }
}
