/*
 * Leaderboard row for calls: a rank, a display name, a mine flag and a count. Equality and hashing
 * use all four fields. The same name at a different rank or count is therefore a different value.
 */
package app.api;

import kotlin.jvm.internal.Intrinsics;

public final class LeaderboardCall {
    public final int rank;

    public final String name;

    /**
     * Boolean carried from the source data as given; nothing here derives it.
     */
    public final boolean mine;

    public final int count;

    public LeaderboardCall(final int rank, final String name, final boolean mine, final int count) {
        super();
        this.rank = rank;
        this.name = name;
        this.mine = mine;
        this.count = count;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LeaderboardCall)) {
            return false;
        }
        final LeaderboardCall leaderboardCall = (LeaderboardCall) o;
        if (rank != leaderboardCall.rank) {
            return false;
        }
        if (!Intrinsics.areEqual(name, leaderboardCall.name)) {
            return false;
        }
        if (mine != leaderboardCall.mine) {
            return false;
        }
        return count == leaderboardCall.count;
    }

    @Override
    public int hashCode() {
        // Folds rank, name, mine and count with multiplier 31, in the same order equals compares
        // them.
        int result = Integer.hashCode(rank);
        result = result * 31 + name.hashCode();
        result = result * 31 + Boolean.hashCode(mine);
        return result * 31 + Integer.hashCode(count);
    }

    @Override
    public String toString() {
        return "LeaderboardCall(rank=" + rank + ", name=" + name + ", mine=" + mine + ", count=" + count + ")";
    }
}
