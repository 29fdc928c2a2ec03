/*
 * Immutable pair of a reward name and an amount in integer cents, with value equality. The
 * constructor takes the amount first, the opposite of the field and toString order.
 */
package app.api;

import kotlin.jvm.internal.Intrinsics;

public final class FollowReward {
    public final String name;
    public final int amountCents;

    public FollowReward(int amountCents, String name) {
        this.name = name;
        this.amountCents = amountCents;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FollowReward)) {
            return false;
        }
        FollowReward followReward = (FollowReward) obj;
        return Intrinsics.areEqual(this.name, followReward.name) && this.amountCents == followReward.amountCents;
    }

    public final int hashCode() {
        // hashCode calls name.hashCode() directly, so name must be non-null for hashing, although
        // equals tolerates a null.
        return (this.name.hashCode() * 31) + Integer.hashCode(this.amountCents);
    }

    public final String toString() {
        return "FollowReward(name=" + this.name + ", amountCents=" + this.amountCents + ")";
    }
}
