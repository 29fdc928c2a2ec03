/*
 * Immutable value made of three strings, each rejected by the constructor when null. equals,
 * hashCode and toString all use the same three fields, so two routes with the same id, type and
 * label count as equal as set members or map keys.
 */
package app.ui;

import app.support.HashUtils;
import kotlin.jvm.internal.Intrinsics;

public final class AudioRoute {
    public final String id;
    public final String type;
    public final String label;

    public AudioRoute(final String id, final String type, final String label) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(label, "label");
        this.id = id;
        this.type = type;
        this.label = label;
    }

    @Override
    public final boolean equals(final Object o) {
        while (true) {
            Label_0076:
            {
                // The same reference skips the field checks and falls through to return true.
                if (this == o) {
                    break Label_0076;
                }
                if (!(o instanceof AudioRoute)) {
                    return false;
                }
                final AudioRoute audioRoute = (AudioRoute)o;
                // Fields are compared in the order id, type, label, and the first mismatch returns
                // false.
                if (!Intrinsics.areEqual(this.id, audioRoute.id)) {
                    return false;
                }
                if (!Intrinsics.areEqual(this.type, audioRoute.type)) {
                    return false;
                }
                if (!Intrinsics.areEqual(this.label, audioRoute.label)) {
                    return false;
                }
            }
            return true;
        }
    }

    @Override
    public final int hashCode() {
        // Combines exactly the three fields that equals compares, so equal routes give equal
        // hashes.
        return this.label.hashCode() + HashUtils.mixHash(this.id.hashCode() * 31, 31, this.type);
    }

    @Override
    public final String toString() {
        return HashUtils.finishFields(HashUtils.beginFields("AudioRoute(id=", this.id, ", type=", this.type, ", label="), this.label, ")");
    }
}
