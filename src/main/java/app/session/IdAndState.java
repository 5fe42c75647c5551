package app.session;

import androidx.work.WorkInfo;

import kotlin.jvm.internal.Intrinsics;

public final class IdAndState {
    public String id;

    public WorkInfo.State state;

    public final boolean equals(Object other) {
        if (this == other) return true;
        if ((other instanceof IdAndState)) {
            IdAndState x = (IdAndState) other;
            String str = x.id;
            if (!Intrinsics.areEqual(this.id, str)) {
                return false;
            }
            WorkInfo.State cls = x.state;
            if (!(this.state == cls)) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Calls id.hashCode(), so id must be set before the object is hashed or stored in a hash set.
     */
    public final int hashCode() {
        int s = id.hashCode() * 31;
        return state.hashCode() + s;
    }

    public final String toString() {
        return "IdAndState(id=" + id + ", state=" + state + ")";
    }

}
