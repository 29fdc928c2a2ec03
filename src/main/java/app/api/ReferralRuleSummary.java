/*
 * One referral rule: a kind string, a call count and an amount in cents. For example callCount 10
 * with amountCents 500 pairs a count of 10 with 5.00. The constructor takes the two ints before
 * kind.
 */
package app.api;

import kotlin.jvm.internal.Intrinsics;

public final class ReferralRuleSummary {
    public final String kind;
    public final int callCount;
    public final int amountCents;

    public ReferralRuleSummary(final int callCount, final int amountCents, final String kind) {
        super();
        this.kind = kind;
        this.callCount = callCount;
        this.amountCents = amountCents;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ReferralRuleSummary)) {
            return false;
        }
        final ReferralRuleSummary referralRuleSummary = (ReferralRuleSummary) o;
        if (!Intrinsics.areEqual(kind, referralRuleSummary.kind)) {
            return false;
        }
        if (callCount != referralRuleSummary.callCount) {
            return false;
        }
        return amountCents == referralRuleSummary.amountCents;
    }

    @Override
    public int hashCode() {
        // Folds kind, callCount and amountCents with multiplier 31, matching equals.
        int result = kind.hashCode();
        result = result * 31 + Integer.hashCode(callCount);
        return result * 31 + Integer.hashCode(amountCents);
    }

    @Override
    public String toString() {
        return "ReferralRuleSummary(kind=" + kind + ", callCount=" + callCount + ", amountCents=" + amountCents + ")";
    }
}
