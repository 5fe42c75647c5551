package app.session;

import v0.E_2;

public final class IdAndState {
    public String id;

    public int state;

    public final boolean equals(Object other) {
        if (this == other) return true;
        if ((other instanceof IdAndState)) {
            IdAndState x = (IdAndState) other;
            String str = x.id;
            if (!v2.g.a(this.id, str)) {
                return false;
            }
            int cls = x.state;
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
        return r.e.b(state) + s;
    }

    public final String toString() {
        return "IdAndState(id=" + id + ", state=" + E_2.c(state) + ")";
    }

}
