/*
 * An immutable route with an id, a type and a label, all required to be non-null. equals compares
 * all three strings. RouteResolver matches routes on routeId for a saved choice and on routeType
 * for the fallback order.
 */
package app.ui;

import app.support.HashUtils;
import kotlin.jvm.internal.Intrinsics;

public final class Route {
    public final String routeId;
    public final String routeType;
    public final String routeLabel;

    public Route(String id, String type, String label) {
        // Kotlin's check throws NullPointerException for a null argument. That guarantees hashCode
        // and toString never see a null field.
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(label, "label");
        this.routeId = id;
        this.routeType = type;
        this.routeLabel = label;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Route)) return false;
        Route routeOther = (Route) other;
        if (!Intrinsics.areEqual(this.routeId, routeOther.routeId)) return false;
        if (!Intrinsics.areEqual(this.routeType, routeOther.routeType)) return false;
        return Intrinsics.areEqual(this.routeLabel, routeOther.routeLabel);
    }

    @Override
    public final int hashCode() {
        // The id's hash is multiplied by 31 before the type is mixed in, and the label's hash is
        // added last.
        int result = routeId.hashCode();
        result = HashUtils.mixHash(result * 31, 31, routeType);
        return result + routeLabel.hashCode();
    }

    @Override
    public final String toString() {
        return HashUtils.concat(HashUtils.concat5("Route(id=", routeId, ", type=", routeType, ", label="), routeLabel, ")");
    }
}
