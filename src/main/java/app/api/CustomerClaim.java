/*
 * Immutable pairing of a possibly null Customer with two counts, pending and claimedByOthers. All
 * three take part in equality, hashing and text.
 */
package app.api;

import app.support.HashUtils;
import kotlin.jvm.internal.Intrinsics;

public final class CustomerClaim {
    public final Customer customer;
    public final int pending;
    public final int claimedByOthers;

    public CustomerClaim(Customer customer, int pending, int claimedByOthers) {
        this.customer = customer;
        this.pending = pending;
        this.claimedByOthers = claimedByOthers;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CustomerClaim)) {
            return false;
        }
        CustomerClaim customerClaim = (CustomerClaim) obj;
        return Intrinsics.areEqual(this.customer, customerClaim.customer) && this.pending == customerClaim.pending && this.claimedByOthers == customerClaim.claimedByOthers;
    }

    public final int hashCode() {
        Customer customer = this.customer;
        // A null customer contributes 0. Because the Customer hash covers that customer's mutable
        // fields, this claim's hash changes when its customer is edited. claimedByOthers is added
        // last.
        return Integer.hashCode(this.claimedByOthers) + HashUtils.mixInt(this.pending, (customer == null ? 0 : customer.hashCode()) * 31, 31);
    }

    public final String toString() {
        return "CustomerClaim(customer=" + this.customer + ", pending=" + this.pending + ", claimedByOthers=" + this.claimedByOthers + ")";
    }
}
