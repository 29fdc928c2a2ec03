/*
 * Leaderboard row for intentions: a rank, a name, a mine flag, a rate, and the intention and
 * connected counts. Equality compares the rate with Double.compare, so NaN equals NaN and 0.0
 * differs from -0.0. That keeps equals consistent with Double.hashCode.
 */
package app.api;

import kotlin.jvm.internal.Intrinsics;

public final class LeaderboardIntention {
    public final int rank;
    public final String name;
    public final boolean mine;
    /**
     * Stored as given, with no link to the two counts enforced here; for example 3 connected of 12
     * intentions may carry any rate.
     */
    public final double rate;
    public final int intentions;
    public final int connected;

    public LeaderboardIntention(int rank, String name, boolean mine, double rate, int intentions, int connected) {
        this.rank = rank;
        this.name = name;
        this.mine = mine;
        this.rate = rate;
        this.intentions = intentions;
        this.connected = connected;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LeaderboardIntention)) return false;
        LeaderboardIntention that = (LeaderboardIntention) o;
        if (this.rank != that.rank) return false;
        if (!Intrinsics.areEqual(this.name, that.name)) return false;
        if (this.mine != that.mine) return false;
        if (Double.compare(this.rate, that.rate) != 0) return false;
        if (this.intentions != that.intentions) return false;
        return this.connected == that.connected;
    }

    @Override
    public int hashCode() {
        // Folds all six fields with multiplier 31 in declaration order, the same fields equals
        // checks.
        int result = Integer.hashCode(this.rank);
        result = result * 31 + this.name.hashCode();
        result = result * 31 + Boolean.hashCode(this.mine);
        result = result * 31 + Double.hashCode(this.rate);
        result = result * 31 + Integer.hashCode(this.intentions);
        return result * 31 + Integer.hashCode(this.connected);
    }

    @Override
    public String toString() {
        return "LeaderboardIntention(rank=" + this.rank + ", name=" + this.name + ", mine=" + this.mine + ", rate=" + this.rate + ", intentions=" + this.intentions + ", connected=" + this.connected + ")";
    }
}
