/*
 * Immutable record of a wallet withdrawal request: id, amount in cents, status, request and review
 * times as strings, and a review note. The constructor takes the amount first. equals tolerates
 * nulls everywhere, but hashCode treats only reviewedAt as nullable, so id, status, requestedAt
 * and reviewNote must be non-null for hashing.
 */
package app.api;

import kotlin.jvm.internal.Intrinsics;

public final class WalletWithdrawal {
    public final String id;
    public final int amountCents;
    public final String status;
    public final String requestedAt;
    /**
     * A null reviewedAt adds 0 to the hash.
     */
    public final String reviewedAt;
    public final String reviewNote;

    public WalletWithdrawal(int amountCents, String id, String status, String requestedAt, String reviewedAt, String reviewNote) {
        this.id = id;
        this.amountCents = amountCents;
        this.status = status;
        this.requestedAt = requestedAt;
        this.reviewedAt = reviewedAt;
        this.reviewNote = reviewNote;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof WalletWithdrawal)) {
            return false;
        }
        WalletWithdrawal walletWithdrawal = (WalletWithdrawal) obj;
        return Intrinsics.areEqual(this.id, walletWithdrawal.id) && this.amountCents == walletWithdrawal.amountCents && Intrinsics.areEqual(this.status, walletWithdrawal.status) && Intrinsics.areEqual(this.requestedAt, walletWithdrawal.requestedAt) && Intrinsics.areEqual(this.reviewedAt, walletWithdrawal.reviewedAt) && Intrinsics.areEqual(this.reviewNote, walletWithdrawal.reviewNote);
    }

    public final int hashCode() {
        int hashCode = this.id.hashCode() * 31;
        String status = this.status;
        // amountCents is added directly, which equals Integer.hashCode. Example: if id hashes to
        // 1, then 1*31 + 500 = 531 for a 500-cent withdrawal before status is folded in.
        int hashCode2 = (((((hashCode + this.amountCents) * 31) + status.hashCode()) * 31) + this.requestedAt.hashCode()) * 31;
        String reviewedAt = this.reviewedAt;
        return ((hashCode2 + (reviewedAt == null ? 0 : reviewedAt.hashCode())) * 31) + this.reviewNote.hashCode();
    }

    public final String toString() {
        return "WalletWithdrawal(id=" + this.id + ", amountCents=" + this.amountCents + ", status=" + this.status + ", requestedAt=" + this.requestedAt + ", reviewedAt=" + this.reviewedAt + ", reviewNote=" + this.reviewNote + ")";
    }
}
