/*
 * Immutable value pairing a level key and label with a growth-point threshold and a unit price in
 * cents. Equality, hashing and text cover all four fields.
 */
package app.api;

import app.support.HashUtils;
import kotlin.jvm.internal.Intrinsics;

public final class AgentLevel {
    public final String key;
    public final String label;
    public final int requiredGrowthPoints;
    public final int unitPriceCents;

    /**
     * The two ints come first in the argument list although key and label are declared first, so
     * callers must pass the ints in that order.
     */
    public AgentLevel(int requiredGrowthPoints, int unitPriceCents, String key, String label) {
        this.key = key;
        this.label = label;
        this.requiredGrowthPoints = requiredGrowthPoints;
        this.unitPriceCents = unitPriceCents;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AgentLevel)) {
            return false;
        }
        AgentLevel agentLevel = (AgentLevel) obj;
        return Intrinsics.areEqual(this.key, agentLevel.key) && Intrinsics.areEqual(this.label, agentLevel.label) && this.requiredGrowthPoints == agentLevel.requiredGrowthPoints && this.unitPriceCents == agentLevel.unitPriceCents;
    }

    public final int hashCode() {
        // key is hashed directly and must be non-null. label and requiredGrowthPoints are folded
        // in with 31, and unitPriceCents is added last.
        return Integer.hashCode(this.unitPriceCents) + HashUtils.mixInt(this.requiredGrowthPoints, HashUtils.mixHash(this.key.hashCode() * 31, 31, this.label), 31);
    }

    public final String toString() {
        StringBuilder sb = HashUtils.beginFields("AgentLevel(key=", this.key, ", label=", this.label, ", requiredGrowthPoints=");
        sb.append(this.requiredGrowthPoints);
        sb.append(", unitPriceCents=");
        sb.append(this.unitPriceCents);
        sb.append(")");
        return sb.toString();
    }
}
