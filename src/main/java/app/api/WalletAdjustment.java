/*
 * Immutable record of one wallet adjustment: id, kind, amount in cents, reason, creation time and
 * creator. Equality, hashing and text cover all six fields.
 */
package app.api;

import app.support.HashUtils;
import kotlin.jvm.internal.Intrinsics;

public final class WalletAdjustment {
    public final String id;
    public final String kind;
    public final int amountCents;
    public final String reason;
    public final String createdAt;
    public final String createdBy;

    /**
     * amountCents is the first argument but the third field, so a call with the ints and strings
     * in field order would not compile. The string arguments follow in field order.
     */
    public WalletAdjustment(int amountCents, String id, String kind, String reason, String createdAt, String createdBy) {
        this.id = id;
        this.kind = kind;
        this.amountCents = amountCents;
        this.reason = reason;
        this.createdAt = createdAt;
        this.createdBy = createdBy;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof WalletAdjustment)) {
            return false;
        }
        WalletAdjustment walletAdjustment = (WalletAdjustment) obj;
        // Strings are compared null-safely and the amount by value.
        return Intrinsics.areEqual(this.id, walletAdjustment.id) && Intrinsics.areEqual(this.kind, walletAdjustment.kind) && this.amountCents == walletAdjustment.amountCents && Intrinsics.areEqual(this.reason, walletAdjustment.reason) && Intrinsics.areEqual(this.createdAt, walletAdjustment.createdAt) && Intrinsics.areEqual(this.createdBy, walletAdjustment.createdBy);
    }

    public final int hashCode() {
        // id and createdBy are hashed by their own hashCode and must be non-null. The fold runs
        // id, kind, amountCents, reason, createdAt, and createdBy is added last.
        return this.createdBy.hashCode() + HashUtils.mixHash(HashUtils.mixHash(HashUtils.mixInt(this.amountCents, HashUtils.mixHash(this.id.hashCode() * 31, 31, this.kind), 31), 31, this.reason), 31, this.createdAt);
    }

    public final String toString() {
        StringBuilder sb = HashUtils.beginFields("WalletAdjustment(id=", this.id, ", kind=", this.kind, ", amountCents=");
        sb.append(this.amountCents);
        sb.append(", reason=");
        sb.append(this.reason);
        sb.append(", createdAt=");
        sb.append(this.createdAt);
        sb.append(", createdBy=");
        sb.append(this.createdBy);
        sb.append(")");
        return sb.toString();
    }
}
