/*
 * Pairs a work id with its WorkInfo state as a value type. Equality compares ids with a
 * null-tolerant check and states by reference, which suits enum constants.
 */
package app.session;

import androidx.work.WorkInfo;

import kotlin.jvm.internal.Intrinsics;

public final class IdAndState {
    public String id;

    public WorkInfo.State state;

    public final boolean equals(Object other) {
        if (this == other) return true;
        if ((other instanceof IdAndState)) {
            IdAndState that = (IdAndState) other;
            if (!Intrinsics.areEqual(this.id, that.id)) {
                return false;
            }
            if (!(this.state == that.state)) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Combines as 31 times the id hash plus the state hash, so objects that are equal hash the
     * same when both fields are set.
     */
    public final int hashCode() {
        int result = id.hashCode() * 31;
        return state.hashCode() + result;
    }

    public final String toString() {
        return "IdAndState(id=" + id + ", state=" + state + ")";
    }

}
