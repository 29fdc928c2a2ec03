/*
 * Immutable record of rate figures for one task: four rates that are always present, a computedAt
 * string, ten optional rates and two boolean flags. equals and hashCode cover all nineteen fields
 * in declaration order. Optional rates are boxed Doubles that may be null, so they are compared
 * null-safely and add 0 to the hash when absent. toString prints every field and shows absent
 * rates as "null".
 */
package app.api;

import kotlin.jvm.internal.Intrinsics;

public final class TaskRateComparison {
    public final String taskId;
    public final String taskName;
    /**
     * These primitive rates are always present; equals uses Double.compare on them, so NaN equals
     * NaN and 0.0 differs from -0.0.
     */
    public final double intentionRate;
    public final double connectRate;
    public final double averageIntentionRate;
    public final double averageConnectRate;
    public final String computedAt;
    /**
     * Null is a legal value for these rates; equals treats two nulls as equal, and hashCode adds 0
     * for each one.
     */
    public final Double yesterdayIntentionRate;
    public final Double yesterdayConnectRate;
    /**
     * Stored as given: the constructor does not check this flag against whether the yesterday
     * rates are null, so a true flag with null rates, or the reverse, is accepted as is.
     */
    public final boolean hasYesterday;
    public final Double todayIntentionRate;
    public final Double todayConnectRate;
    public final Double todayOthersIntentionRate;
    public final Double todayOthersConnectRate;
    public final Double yesterdayDayIntentionRate;
    public final Double yesterdayDayConnectRate;
    public final Double yesterdayOthersIntentionRate;
    public final Double yesterdayOthersConnectRate;
    /**
     * Like hasYesterday, this flag is taken as given, with no check against the eight nullable
     * rates declared before it.
     */
    public final boolean hasDayRates;

    /**
     * The boxed Double parameters accept null directly, and primitives passed to them autobox.
     * Nothing is validated, so any value, including a negative or NaN rate, is stored unchanged.
     */
    public TaskRateComparison(String taskId, String taskName, double intentionRate, double connectRate,
            double averageIntentionRate, double averageConnectRate, String computedAt, Double yesterdayIntentionRate,
            Double yesterdayConnectRate, boolean hasYesterday, Double todayIntentionRate, Double todayConnectRate,
            Double todayOthersIntentionRate, Double todayOthersConnectRate, Double yesterdayDayIntentionRate,
            Double yesterdayDayConnectRate, Double yesterdayOthersIntentionRate, Double yesterdayOthersConnectRate,
            boolean hasDayRates) {
        this.taskId = taskId;
        this.taskName = taskName;
        this.intentionRate = intentionRate;
        this.connectRate = connectRate;
        this.averageIntentionRate = averageIntentionRate;
        this.averageConnectRate = averageConnectRate;
        this.computedAt = computedAt;
        this.yesterdayIntentionRate = yesterdayIntentionRate;
        this.yesterdayConnectRate = yesterdayConnectRate;
        this.hasYesterday = hasYesterday;
        this.todayIntentionRate = todayIntentionRate;
        this.todayConnectRate = todayConnectRate;
        this.todayOthersIntentionRate = todayOthersIntentionRate;
        this.todayOthersConnectRate = todayOthersConnectRate;
        this.yesterdayDayIntentionRate = yesterdayDayIntentionRate;
        this.yesterdayDayConnectRate = yesterdayDayConnectRate;
        this.yesterdayOthersIntentionRate = yesterdayOthersIntentionRate;
        this.yesterdayOthersConnectRate = yesterdayOthersConnectRate;
        this.hasDayRates = hasDayRates;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof TaskRateComparison)) return false;
        TaskRateComparison that = (TaskRateComparison) other;
        // taskId, taskName and computedAt are compared null-safely here but are dereferenced in
        // hashCode.
        if (!Intrinsics.areEqual(this.taskId, that.taskId)) return false;
        if (!Intrinsics.areEqual(this.taskName, that.taskName)) return false;
        // Double.compare rather than == makes NaN equal NaN and -0.0 differ from 0.0, the same
        // distinctions Double.hashCode makes; with ==, an object holding a NaN rate would be
        // unequal to itself.
        if (Double.compare(this.intentionRate, that.intentionRate) != 0) return false;
        if (Double.compare(this.connectRate, that.connectRate) != 0) return false;
        if (Double.compare(this.averageIntentionRate, that.averageIntentionRate) != 0) return false;
        if (Double.compare(this.averageConnectRate, that.averageConnectRate) != 0) return false;
        if (!Intrinsics.areEqual(this.computedAt, that.computedAt)) return false;
        // Intrinsics.areEqual on boxed Doubles is null-safe and otherwise delegates to
        // Double.equals, which draws the same NaN and signed-zero distinctions as the primitive
        // comparisons above.
        if (!Intrinsics.areEqual(this.yesterdayIntentionRate, that.yesterdayIntentionRate)) return false;
        if (!Intrinsics.areEqual(this.yesterdayConnectRate, that.yesterdayConnectRate)) return false;
        if (this.hasYesterday != that.hasYesterday) return false;
        if (!Intrinsics.areEqual(this.todayIntentionRate, that.todayIntentionRate)) return false;
        if (!Intrinsics.areEqual(this.todayConnectRate, that.todayConnectRate)) return false;
        if (!Intrinsics.areEqual(this.todayOthersIntentionRate, that.todayOthersIntentionRate)) return false;
        if (!Intrinsics.areEqual(this.todayOthersConnectRate, that.todayOthersConnectRate)) return false;
        if (!Intrinsics.areEqual(this.yesterdayDayIntentionRate, that.yesterdayDayIntentionRate)) return false;
        if (!Intrinsics.areEqual(this.yesterdayDayConnectRate, that.yesterdayDayConnectRate)) return false;
        if (!Intrinsics.areEqual(this.yesterdayOthersIntentionRate, that.yesterdayOthersIntentionRate)) return false;
        if (!Intrinsics.areEqual(this.yesterdayOthersConnectRate, that.yesterdayOthersConnectRate)) return false;
        if (this.hasDayRates != that.hasDayRates) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // A 31-multiplier fold in the same order as equals. taskId, taskName and computedAt are
        // dereferenced, so hashing needs them non-null.
        int result = taskId.hashCode();
        result = 31 * result + taskName.hashCode();
        result = 31 * result + Double.hashCode(intentionRate);
        result = 31 * result + Double.hashCode(connectRate);
        result = 31 * result + Double.hashCode(averageIntentionRate);
        result = 31 * result + Double.hashCode(averageConnectRate);
        result = 31 * result + computedAt.hashCode();
        // A null rate and a rate of 0.0 both contribute 0 here, because 0.0's bits are all zero,
        // so they collide in the hash even though equals keeps them apart.
        result = 31 * result + (yesterdayIntentionRate == null ? 0 : yesterdayIntentionRate.hashCode());
        result = 31 * result + (yesterdayConnectRate == null ? 0 : yesterdayConnectRate.hashCode());
        result = 31 * result + Boolean.hashCode(hasYesterday);
        result = 31 * result + (todayIntentionRate == null ? 0 : todayIntentionRate.hashCode());
        result = 31 * result + (todayConnectRate == null ? 0 : todayConnectRate.hashCode());
        result = 31 * result + (todayOthersIntentionRate == null ? 0 : todayOthersIntentionRate.hashCode());
        result = 31 * result + (todayOthersConnectRate == null ? 0 : todayOthersConnectRate.hashCode());
        result = 31 * result + (yesterdayDayIntentionRate == null ? 0 : yesterdayDayIntentionRate.hashCode());
        result = 31 * result + (yesterdayDayConnectRate == null ? 0 : yesterdayDayConnectRate.hashCode());
        result = 31 * result + (yesterdayOthersIntentionRate == null ? 0 : yesterdayOthersIntentionRate.hashCode());
        result = 31 * result + (yesterdayOthersConnectRate == null ? 0 : yesterdayOthersConnectRate.hashCode());
        result = 31 * result + Boolean.hashCode(hasDayRates);
        return result;
    }

    @Override
    public String toString() {
        // Absent rates print as "null" through string concatenation, and primitive rates print
        // through Double.toString, so 0.5 shows as "0.5".
        return "TaskRateComparison(taskId=" + taskId + ", taskName=" + taskName + ", intentionRate=" + intentionRate + ", connectRate=" + connectRate + ", averageIntentionRate=" + averageIntentionRate + ", averageConnectRate=" + averageConnectRate + ", computedAt=" + computedAt + ", yesterdayIntentionRate=" + yesterdayIntentionRate + ", yesterdayConnectRate=" + yesterdayConnectRate + ", hasYesterday=" + hasYesterday + ", todayIntentionRate=" + todayIntentionRate + ", todayConnectRate=" + todayConnectRate + ", todayOthersIntentionRate=" + todayOthersIntentionRate + ", todayOthersConnectRate=" + todayOthersConnectRate + ", yesterdayDayIntentionRate=" + yesterdayDayIntentionRate + ", yesterdayDayConnectRate=" + yesterdayDayConnectRate + ", yesterdayOthersIntentionRate=" + yesterdayOthersIntentionRate + ", yesterdayOthersConnectRate=" + yesterdayOthersConnectRate + ", hasDayRates=" + hasDayRates + ")";
    }
}
