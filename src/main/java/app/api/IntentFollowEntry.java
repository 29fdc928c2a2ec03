/*
 * Immutable record of one follow-up on a customer: staff name, status, tag name, creation time as
 * a string and a success flag. IntentCustomer keeps a list of these. equals uses null-tolerant
 * areEqual, but hashCode calls methods directly on all four strings, so they must be non-null for
 * hashing.
 */
package app.api;

import kotlin.jvm.internal.Intrinsics;

public final class IntentFollowEntry {
    public final String staffName;
    public final String status;
    public final String tagName;
    public final String createdAt;
    public final boolean followSuccess;

    public IntentFollowEntry(String staffName, String status, String tagName, String createdAt, boolean followSuccess) {
        this.staffName = staffName;
        this.status = status;
        this.tagName = tagName;
        this.createdAt = createdAt;
        this.followSuccess = followSuccess;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof IntentFollowEntry)) {
            return false;
        }
        IntentFollowEntry intentFollowEntry = (IntentFollowEntry) obj;
        return Intrinsics.areEqual(this.staffName, intentFollowEntry.staffName) && Intrinsics.areEqual(this.status, intentFollowEntry.status) && Intrinsics.areEqual(this.tagName, intentFollowEntry.tagName) && Intrinsics.areEqual(this.createdAt, intentFollowEntry.createdAt) && this.followSuccess == intentFollowEntry.followSuccess;
    }

    public final int hashCode() {
        // A 31-multiplier fold in field order. With all four strings hashing to 0, the result is
        // 1231 for a successful entry and 1237 for an unsuccessful one.
        return (((((((this.staffName.hashCode() * 31) + this.status.hashCode()) * 31) + this.tagName.hashCode()) * 31) + this.createdAt.hashCode()) * 31) + Boolean.hashCode(this.followSuccess);
    }

    public final String toString() {
        return "IntentFollowEntry(staffName=" + this.staffName + ", status=" + this.status + ", tagName=" + this.tagName + ", createdAt=" + this.createdAt + ", followSuccess=" + this.followSuccess + ")";
    }
}
