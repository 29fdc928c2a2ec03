/*
 * Immutable bundle of one wallet view: performance, a list of call incomes with a flag for more,
 * withdrawals, incentive plans, a minimum withdrawal in cents, and adjustments. copy builds a new
 * snapshot that can replace only performance, calls and hasMoreCalls. The other four fields always
 * come from the source snapshot.
 */
package app.api;

import app.support.HashUtils;

import java.util.ArrayList;
import java.util.List;
import kotlin.jvm.internal.Intrinsics;

public final class WalletSnapshot {
    public final AgentPerformance performance;
    public final List<WalletCallIncome> calls;
    public final List<WalletWithdrawal> withdrawals;
    /**
     * Travels with calls, and copy lets both be replaced together.
     */
    public final boolean hasMoreCalls;
    public final List<IncentivePlanCard> incentivePlans;
    public final int minWithdrawalCents;
    public final List<WalletAdjustment> adjustments;

    /**
     * The lists are stored as passed, and nothing here checks them for null.
     */
    public WalletSnapshot(AgentPerformance performance, List calls, List withdrawals, boolean hasMoreCalls, List incentivePlans, int minWithdrawalCents, List adjustments) {
        this.performance = performance;
        this.calls = calls;
        this.withdrawals = withdrawals;
        this.hasMoreCalls = hasMoreCalls;
        this.incentivePlans = incentivePlans;
        this.minWithdrawalCents = minWithdrawalCents;
        this.adjustments = adjustments;
    }

    /**
     * Mask bits: 1 keeps performance, 2 keeps calls, 8 keeps hasMoreCalls, and bit 4 is not read.
     * For example, mask = 9 keeps performance and hasMoreCalls from the snapshot and takes the new
     * calls list from the argument.
     */
    public static WalletSnapshot copy(WalletSnapshot snapshot, AgentPerformance performance, ArrayList calls, boolean hasMoreCalls, int mask) {
        // Each set bit in mask keeps the snapshot's own value instead of the argument.
        AgentPerformance newPerformance = (mask & 1) != 0 ? snapshot.performance : performance;
        List newCalls = (mask & 2) != 0 ? snapshot.calls : calls;
        List withdrawals = snapshot.withdrawals;
        boolean newHasMoreCalls = (mask & 8) != 0 ? snapshot.hasMoreCalls : hasMoreCalls;
        List incentivePlans = snapshot.incentivePlans;
        int minWithdrawalCents = snapshot.minWithdrawalCents;
        List adjustments = snapshot.adjustments;
        // Each check throws before construction if its value is null, naming the field. This
        // guards the result that hashCode later dereferences.
        Intrinsics.checkNotNullParameter(newPerformance, "performance");
        Intrinsics.checkNotNullParameter(newCalls, "calls");
        Intrinsics.checkNotNullParameter(withdrawals, "withdrawals");
        Intrinsics.checkNotNullParameter(incentivePlans, "incentivePlans");
        Intrinsics.checkNotNullParameter(adjustments, "adjustments");
        return new WalletSnapshot(newPerformance, newCalls, withdrawals, newHasMoreCalls, incentivePlans, minWithdrawalCents, adjustments);
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof WalletSnapshot)) {
            return false;
        }
        WalletSnapshot walletSnapshot = (WalletSnapshot) obj;
        // Lists are compared by content, so two snapshots built from equal lists are equal.
        return Intrinsics.areEqual(this.performance, walletSnapshot.performance) && Intrinsics.areEqual(this.calls, walletSnapshot.calls) && Intrinsics.areEqual(this.withdrawals, walletSnapshot.withdrawals) && this.hasMoreCalls == walletSnapshot.hasMoreCalls && Intrinsics.areEqual(this.incentivePlans, walletSnapshot.incentivePlans) && this.minWithdrawalCents == walletSnapshot.minWithdrawalCents && Intrinsics.areEqual(this.adjustments, walletSnapshot.adjustments);
    }

    public final int hashCode() {
        // Every list and performance is hashed directly and must be non-null. The fold runs
        // performance, calls, withdrawals, hasMoreCalls, incentivePlans, minWithdrawalCents, and
        // adjustments is added last.
        return this.adjustments.hashCode() + HashUtils.mixInt(this.minWithdrawalCents, (this.incentivePlans.hashCode() + HashUtils.mixBoolean((this.withdrawals.hashCode() + ((this.calls.hashCode() + (this.performance.hashCode() * 31)) * 31)) * 31, 31, this.hasMoreCalls)) * 31, 31);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("WalletSnapshot(performance=");
        sb.append(this.performance);
        sb.append(", calls=");
        sb.append(this.calls);
        sb.append(", withdrawals=");
        sb.append(this.withdrawals);
        sb.append(", hasMoreCalls=");
        sb.append(this.hasMoreCalls);
        sb.append(", incentivePlans=");
        sb.append(this.incentivePlans);
        sb.append(", minWithdrawalCents=");
        sb.append(this.minWithdrawalCents);
        sb.append(", adjustments=");
        sb.append(this.adjustments);
        sb.append(")");
        return sb.toString();
    }
}
