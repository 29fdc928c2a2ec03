/*
 * Aggregate of bonus programs together with two awarded totals in cents, one for today and one
 * lifetime. The constructor rejects a null program list through the Kotlin null check, so the list
 * may be empty but is not null. That lets equals and hashCode use it directly.
 */
package app.api;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class BonusSnapshot {
    public final List programs;
    /**
     * Amounts are whole cents held as int; for example 1234 stands for 12.34 of the currency unit.
     */
    public final int awardedCentsToday;
    public final int lifetimeAwardedCents;

    public BonusSnapshot(final List programs, final int awardedCentsToday, final int lifetimeAwardedCents) {
        super();
        Intrinsics.checkNotNullParameter(programs, "programs");
        this.programs = programs;
        this.awardedCentsToday = awardedCentsToday;
        this.lifetimeAwardedCents = lifetimeAwardedCents;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BonusSnapshot)) {
            return false;
        }
        final BonusSnapshot bonusSnapshot = (BonusSnapshot) o;
        if (!Intrinsics.areEqual(programs, bonusSnapshot.programs)) {
            return false;
        }
        if (awardedCentsToday != bonusSnapshot.awardedCentsToday) {
            return false;
        }
        return lifetimeAwardedCents == bonusSnapshot.lifetimeAwardedCents;
    }

    @Override
    public int hashCode() {
        // Combines the list hash with both counters using multiplier 31, covering exactly the
        // fields equals compares.
        int result = programs.hashCode();
        result = result * 31 + Integer.hashCode(awardedCentsToday);
        return result * 31 + Integer.hashCode(lifetimeAwardedCents);
    }

    @Override
    public String toString() {
        return "BonusSnapshot(programs=" + programs + ", awardedCentsToday=" + awardedCentsToday + ", lifetimeAwardedCents=" + lifetimeAwardedCents + ")";
    }
}
