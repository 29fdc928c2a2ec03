/*
 * Immutable value holder for an agent's call statistics, level progression and wallet amounts,
 * with equals, hashCode and toString covering all seventeen fields. The constructor uses Kotlin's
 * null checks to reject a null level, levels or taskGrowth. Money is held as integer cents, while
 * rates and growth points are doubles. Doubles are compared with Double.compare, so NaN equals NaN
 * and 0.0 differs from -0.0, which matches Double.hashCode and keeps equal objects hashing alike.
 */
package app.api;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class AgentPerformance {
    public final int calls;
    public final int interested;
    public final double intentionRate;
    public final int dialed;
    public final int connected;
    public final double connectRate;
    public final double growthPoints;
    public final AgentLevel level;
    /**
     * The constructor does not check nextLevel, so it may be null: equals compares it with
     * areEqual and hashCode counts a null as 0.
     */
    public final AgentLevel nextLevel;
    public final int balanceCents;
    public final int lifetimeEarningsCents;
    public final int minimumDurationSeconds;
    public final int frozenCents;
    public final int pendingReviewCents;
    public final boolean hasPaymentQr;
    public final List<AgentLevel> levels;
    /**
     * Raw List: this class does not fix its element type, and equality relies on the elements' own
     * equals.
     */
    public final List taskGrowth;

    public AgentPerformance(int calls, int interested, double intentionRate, int dialed, int connected, double connectRate, double growthPoints, AgentLevel level, AgentLevel nextLevel, int balanceCents, int lifetimeEarningsCents, int minimumDurationSeconds, int frozenCents, int pendingReviewCents, boolean hasPaymentQr, List levels, List taskGrowth) {
        // Each check throws as soon as its argument is null and names the parameter in the
        // message; the other reference parameters are not checked.
        Intrinsics.checkNotNullParameter(level, "level");
        Intrinsics.checkNotNullParameter(levels, "levels");
        Intrinsics.checkNotNullParameter(taskGrowth, "taskGrowth");
        this.calls = calls;
        this.interested = interested;
        this.intentionRate = intentionRate;
        this.dialed = dialed;
        this.connected = connected;
        this.connectRate = connectRate;
        this.growthPoints = growthPoints;
        this.level = level;
        this.nextLevel = nextLevel;
        this.balanceCents = balanceCents;
        this.lifetimeEarningsCents = lifetimeEarningsCents;
        this.minimumDurationSeconds = minimumDurationSeconds;
        this.frozenCents = frozenCents;
        this.pendingReviewCents = pendingReviewCents;
        this.hasPaymentQr = hasPaymentQr;
        this.levels = levels;
        this.taskGrowth = taskGrowth;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AgentPerformance)) {
            return false;
        }
        AgentPerformance agentPerformance = (AgentPerformance) obj;
        // List fields are compared through List.equals, which goes element by element and depends
        // on order, so the same levels in a different order make two objects unequal.
        return this.calls == agentPerformance.calls && this.interested == agentPerformance.interested && Double.compare(this.intentionRate, agentPerformance.intentionRate) == 0 && this.dialed == agentPerformance.dialed && this.connected == agentPerformance.connected && Double.compare(this.connectRate, agentPerformance.connectRate) == 0 && Double.compare(this.growthPoints, agentPerformance.growthPoints) == 0 && Intrinsics.areEqual(this.level, agentPerformance.level) && Intrinsics.areEqual(this.nextLevel, agentPerformance.nextLevel) && this.balanceCents == agentPerformance.balanceCents && this.lifetimeEarningsCents == agentPerformance.lifetimeEarningsCents && this.minimumDurationSeconds == agentPerformance.minimumDurationSeconds && this.frozenCents == agentPerformance.frozenCents && this.pendingReviewCents == agentPerformance.pendingReviewCents && this.hasPaymentQr == agentPerformance.hasPaymentQr && Intrinsics.areEqual(this.levels, agentPerformance.levels) && Intrinsics.areEqual(this.taskGrowth, agentPerformance.taskGrowth);
    }

    public final int hashCode() {
        // Standard 31-multiplier fold over the fields in declaration order, with silent int
        // overflow. Integer.hashCode(calls) is calls itself, so calls=2 and interested=3 give
        // 2*31+3=65 before intentionRate is folded in.
        int hashCode = ((((Integer.hashCode(this.calls) * 31) + this.interested) * 31) + Double.hashCode(this.intentionRate)) * 31;
        int dialed = this.dialed;
        int connected = this.connected;
        int hashCode2 = (((((((((hashCode + dialed) * 31) + connected) * 31) + Double.hashCode(this.connectRate)) * 31) + Double.hashCode(this.growthPoints)) * 31) + this.level.hashCode()) * 31;
        AgentLevel nextLevel = this.nextLevel;
        // A null nextLevel adds 0 here, matching the null-tolerant comparison in equals.
        return ((((((((((((((((hashCode2 + (nextLevel == null ? 0 : nextLevel.hashCode())) * 31) + this.balanceCents) * 31) + this.lifetimeEarningsCents) * 31) + this.minimumDurationSeconds) * 31) + this.frozenCents) * 31) + this.pendingReviewCents) * 31) + Boolean.hashCode(this.hasPaymentQr)) * 31) + this.levels.hashCode()) * 31) + this.taskGrowth.hashCode();
    }

    public final String toString() {
        return "AgentPerformance(calls=" + this.calls + ", interested=" + this.interested + ", intentionRate=" + this.intentionRate + ", dialed=" + this.dialed + ", connected=" + this.connected + ", connectRate=" + this.connectRate + ", growthPoints=" + this.growthPoints + ", level=" + this.level + ", nextLevel=" + this.nextLevel + ", balanceCents=" + this.balanceCents + ", lifetimeEarningsCents=" + this.lifetimeEarningsCents + ", minimumDurationSeconds=" + this.minimumDurationSeconds + ", frozenCents=" + this.frozenCents + ", pendingReviewCents=" + this.pendingReviewCents + ", hasPaymentQr=" + this.hasPaymentQr + ", levels=" + this.levels + ", taskGrowth=" + this.taskGrowth + ")";
    }
}
