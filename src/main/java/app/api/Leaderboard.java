/*
 * Immutable holder of three ranking lists, for calls, intention and income. The constructor
 * accepts Lists but stores them in Object fields, so equals and hashCode dispatch to the lists'
 * own implementations and depend on order. All three lists must be non-null.
 */
package app.api;

import java.util.List;

public final class Leaderboard {
    public final Object calls;
    public final Object intention;
    public final Object income;

    public Leaderboard(List calls, List intention, List income) {
        this.calls = calls;
        this.intention = intention;
        this.income = income;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Leaderboard)) {
            return false;
        }
        Leaderboard leaderboard = (Leaderboard) obj;
        // Each list is compared with its counterpart through List.equals, element by element.
        return this.calls.equals(leaderboard.calls) && this.intention.equals(leaderboard.intention) && this.income.equals(leaderboard.income);
    }

    public final int hashCode() {
        return (((this.calls.hashCode() * 31) + this.intention.hashCode()) * 31) + this.income.hashCode();
    }

    public final String toString() {
        return "Leaderboard(calls=" + this.calls + ", intention=" + this.intention + ", income=" + this.income + ")";
    }
}
