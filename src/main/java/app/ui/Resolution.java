/*
 * Holds the result of RouteResolver.resolveRoute. route is null when no routes were offered.
 * preferenceKept is true only when the route matched the saved preferred id. Equality and hashing
 * cover both fields.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;

public final class Resolution {
    public final Route route;
    public final boolean preferenceKept;

    public Resolution(Route route, boolean preferenceKept) {
        this.route = route;
        this.preferenceKept = preferenceKept;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Resolution)) return false;
        Resolution other = (Resolution) o;
        return Intrinsics.areEqual(route, other.route) && preferenceKept == other.preferenceKept;
    }

    @Override
    public final int hashCode() {
        // A null route hashes to 0, then the flag is mixed in as 31 * h plus Boolean.hashCode,
        // which is 1231 for true and 1237 for false. For example, a null route with false gives
        // 1237.
        int result = route == null ? 0 : route.hashCode();
        result = 31 * result + Boolean.hashCode(preferenceKept);
        return result;
    }

    @Override
    public final String toString() {
        return "Resolution(route=" + route + ", preferenceKept=" + preferenceKept + ")";
    }
}
