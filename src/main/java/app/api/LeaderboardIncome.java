/*
 * Leaderboard row for income: a rank, a name, a mine flag and an amount in cents. The amount is a
 * long, unlike the int cents fields elsewhere in this package, so it can hold totals beyond the
 * int range.
 */
package app.api;

import kotlin.jvm.internal.Intrinsics;

public final class LeaderboardIncome {
    public final int rank;
    public final String name;
    public final boolean mine;
    public final long cents;

    public LeaderboardIncome(int rank, String name, boolean mine, long cents) {
        this.rank = rank;
        this.name = name;
        this.mine = mine;
        this.cents = cents;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LeaderboardIncome)) return false;
        LeaderboardIncome that = (LeaderboardIncome) o;
        if (this.rank != that.rank) return false;
        if (!Intrinsics.areEqual(this.name, that.name)) return false;
        if (this.mine != that.mine) return false;
        return this.cents == that.cents;
    }

    @Override
    public int hashCode() {
        // Folds the fields in equals order; Long.hashCode mixes the high and low 32 bits of cents
        // into the result.
        int result = Integer.hashCode(this.rank);
        result = result * 31 + this.name.hashCode();
        result = result * 31 + Boolean.hashCode(this.mine);
        return result * 31 + Long.hashCode(this.cents);
    }

    @Override
    public String toString() {
        return "LeaderboardIncome(rank=" + this.rank + ", name=" + this.name + ", mine=" + this.mine + ", cents=" + this.cents + ")";
    }
}
