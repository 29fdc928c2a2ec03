/*
 * Immutable report wrapping a computedAt string, a list of per-task rate comparisons and two
 * optional income totals held as nullable Longs.
 */
package app.api;

import java.util.List;
import kotlin.jvm.internal.Intrinsics;

public final class TaskRateReport {
    public final String computedAt;
    public final List<TaskRateComparison> items;
    public final Long monthIncomeCents;
    public final Long lifetimeIncomeCents;

    public TaskRateReport(String computedAt, List<TaskRateComparison> items, Long monthIncomeCents, Long lifetimeIncomeCents) {
        this.computedAt = computedAt;
        this.items = items;
        this.monthIncomeCents = monthIncomeCents;
        this.lifetimeIncomeCents = lifetimeIncomeCents;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof TaskRateReport)) return false;
        TaskRateReport that = (TaskRateReport) other;
        // computedAt and items are compared with a direct .equals, so a null on this side throws;
        // list equality is element by element and order-sensitive, and each item is compared
        // through TaskRateComparison.equals.
        if (!this.computedAt.equals(that.computedAt)) return false;
        if (!this.items.equals(that.items)) return false;
        // The income totals may be null; two nulls count as equal, and hashCode below adds 0 for a
        // null total.
        if (!Intrinsics.areEqual(this.monthIncomeCents, that.monthIncomeCents)) return false;
        if (!Intrinsics.areEqual(this.lifetimeIncomeCents, that.lifetimeIncomeCents)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int result = computedAt.hashCode();
        result = 31 * result + items.hashCode();
        result = 31 * result + (monthIncomeCents == null ? 0 : monthIncomeCents.hashCode());
        result = 31 * result + (lifetimeIncomeCents == null ? 0 : lifetimeIncomeCents.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "TaskRateReport(computedAt=" + computedAt + ", items=" + items + ", monthIncomeCents=" + monthIncomeCents + ", lifetimeIncomeCents=" + lifetimeIncomeCents + ")";
    }
}
