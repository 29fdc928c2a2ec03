package app.ui;

import app.login.HashUtils;

/**
 * Equality needs the id, the type and the label to all match, so two routes with the same id but
 * different labels are not equal.
 */
public final class Route {
    public final String routeId;
    public final String routeType;
    public final String routeLabel;

    public Route(String id, String type, String label) {
        n5.f.e(id, "id");
        n5.f.e(type, "type");
        n5.f.e(label, "label");
        this.routeId = id;
        this.routeType = type;
        this.routeLabel = label;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Route)) return false;
        Route routeOther = (Route) other;
        if (!n5.f.a(this.routeId, routeOther.routeId)) return false;
        if (!n5.f.a(this.routeType, routeOther.routeType)) return false;
        return n5.f.a(this.routeLabel, routeOther.routeLabel);
    }

    @Override
    public final int hashCode() {
        // hashCode is called directly on routeId and routeLabel, so both must be non-null.
        int result = routeId.hashCode();
        result = HashUtils.combineHash(result * 31, 31, routeType);
        return result + routeLabel.hashCode();
    }

    @Override
    public final String toString() {
        return HashUtils.concat3(HashUtils.concat5("Route(id=", routeId, ", type=", routeType, ", label="), routeLabel, ")");
    }
}
