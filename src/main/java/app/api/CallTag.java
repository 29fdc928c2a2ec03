/*
 * Immutable id-and-name pair with field-wise equality, usable as a set element or map key.
 */
package app.api;

import kotlin.jvm.internal.Intrinsics;

public final class CallTag {
    public final String id;
    public final String name;

    public CallTag(String id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof CallTag)) return false;
        CallTag that = (CallTag) other;
        if (!Intrinsics.areEqual(this.id, that.id)) return false;
        if (!Intrinsics.areEqual(this.name, that.name)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Both fields are dereferenced here while equals compares them null-safely, so hashing a
        // tag with a null id or name throws.
        int result = id.hashCode();
        result = 31 * result + name.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "CallTag(id=" + id + ", name=" + name + ")";
    }
}
