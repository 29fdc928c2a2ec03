/*
 * Immutable wallet line for one completed call and what it earned: timing, duration, intention,
 * customer, validity, level label, income and incentive bonus in cents, growth points, and review
 * status and note. equals, hashCode and toString cover all twelve fields in declaration order.
 */
package app.api;

import app.support.HashUtils;
import kotlin.jvm.internal.Intrinsics;

public final class WalletCallIncome {
    public final String id;
    public final String completedAt;
    public final int durationSeconds;
    /**
     * May be null; hashCode treats null as 0.
     */
    public final IntentLevel intention;
    public final String customerName;
    public final boolean validCall;
    public final String levelLabel;
    public final int incomeCents;
    /**
     * The only floating-point field. equals and hashCode both go through Double's own comparison
     * and hash, so they agree.
     */
    public final double growthPoints;
    public final String reviewStatus;
    public final String reviewNote;
    public final int incentiveBonusCents;

    public WalletCallIncome(String id, String completedAt, int durationSeconds, IntentLevel intention, String customerName, boolean validCall, String levelLabel, int incomeCents, double growthPoints, String reviewStatus, String reviewNote, int incentiveBonusCents) {
        this.id = id;
        this.completedAt = completedAt;
        this.durationSeconds = durationSeconds;
        this.intention = intention;
        this.customerName = customerName;
        this.validCall = validCall;
        this.levelLabel = levelLabel;
        this.incomeCents = incomeCents;
        this.growthPoints = growthPoints;
        this.reviewStatus = reviewStatus;
        this.reviewNote = reviewNote;
        this.incentiveBonusCents = incentiveBonusCents;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof WalletCallIncome)) {
            return false;
        }
        WalletCallIncome walletCallIncome = (WalletCallIncome) obj;
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0. This matches
        // Double.hashCode, whereas == would not.
        return Intrinsics.areEqual(this.id, walletCallIncome.id) && Intrinsics.areEqual(this.completedAt, walletCallIncome.completedAt) && this.durationSeconds == walletCallIncome.durationSeconds && this.intention == walletCallIncome.intention && Intrinsics.areEqual(this.customerName, walletCallIncome.customerName) && this.validCall == walletCallIncome.validCall && Intrinsics.areEqual(this.levelLabel, walletCallIncome.levelLabel) && this.incomeCents == walletCallIncome.incomeCents && Double.compare(this.growthPoints, walletCallIncome.growthPoints) == 0 && Intrinsics.areEqual(this.reviewStatus, walletCallIncome.reviewStatus) && Intrinsics.areEqual(this.reviewNote, walletCallIncome.reviewNote) && this.incentiveBonusCents == walletCallIncome.incentiveBonusCents;
    }

    public final int hashCode() {
        // id must be non-null, since its hashCode is called directly.
        int idHash = this.id.hashCode() * 31;
        int completedAtHash = HashUtils.mixHash(idHash, 31, this.completedAt);
        int durationHash = HashUtils.mixInt(this.durationSeconds, completedAtHash, 31);
        IntentLevel intentLevel = this.intention;
        // A null intention adds 0 before customerName, validCall and levelLabel are folded in.
        int levelHash = HashUtils.mixHash(HashUtils.mixBoolean(HashUtils.mixHash((durationHash + (intentLevel == null ? 0 : intentLevel.hashCode())) * 31, 31, this.customerName), 31, this.validCall), 31, this.levelLabel);
        int incomeHash = HashUtils.mixInt(this.incomeCents, levelHash, 31);
        // growthPoints enters through Double.hashCode, then reviewStatus and reviewNote are folded
        // in.
        int reviewHash = HashUtils.mixHash(HashUtils.mixHash((Double.hashCode(this.growthPoints) + incomeHash) * 31, 31, this.reviewStatus), 31, this.reviewNote);
        // incentiveBonusCents is the last term and is added without a multiply.
        return Integer.hashCode(this.incentiveBonusCents) + reviewHash;
    }

    public final String toString() {
        StringBuilder sb = HashUtils.beginFields("WalletCallIncome(id=", this.id, ", completedAt=", this.completedAt, ", durationSeconds=");
        sb.append(this.durationSeconds);
        sb.append(", intention=");
        sb.append(this.intention);
        sb.append(", customerName=");
        sb.append(this.customerName);
        sb.append(", validCall=");
        sb.append(this.validCall);
        sb.append(", levelLabel=");
        sb.append(this.levelLabel);
        sb.append(", incomeCents=");
        sb.append(this.incomeCents);
        sb.append(", growthPoints=");
        sb.append(this.growthPoints);
        sb.append(", reviewStatus=");
        sb.append(this.reviewStatus);
        sb.append(", reviewNote=");
        sb.append(this.reviewNote);
        sb.append(", incentiveBonusCents=");
        sb.append(this.incentiveBonusCents);
        sb.append(")");
        return sb.toString();
    }
}
