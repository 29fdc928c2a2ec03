/*
 * Bundles a referral code and share text with rule summaries and referred people. The constructor
 * rejects null lists through Kotlin null checks, so either list may be empty but not null.
 * Equality and hashing cover all four fields.
 */
package app.api;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class ReferralPage {

    public final List<MyReferral> referrals;

    public final List<ReferralRuleSummary> rules;

    public final String referralCode;

    public final String shareText;

    /**
     * Argument order (code, text, rules, referrals) differs from field declaration order; callers
     * must follow the constructor.
     */
    public ReferralPage(final String referralCode, final String shareText, final List<ReferralRuleSummary> rules, final List<MyReferral> referrals) {
        super();
        Intrinsics.checkNotNullParameter(rules, "rules");
        Intrinsics.checkNotNullParameter(referrals, "referrals");
        this.referralCode = referralCode;
        this.shareText = shareText;
        this.rules = rules;
        this.referrals = referrals;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ReferralPage)) {
            return false;
        }
        final ReferralPage referralPage = (ReferralPage) o;
        if (!Intrinsics.areEqual(referralCode, referralPage.referralCode)) {
            return false;
        }
        if (!Intrinsics.areEqual(shareText, referralPage.shareText)) {
            return false;
        }
        if (!Intrinsics.areEqual(rules, referralPage.rules)) {
            return false;
        }
        if (!Intrinsics.areEqual(referrals, referralPage.referrals)) {
            return false;
        }
        // Reached only when all four fields are equal.
        return true;
    }

    @Override
    public int hashCode() {
        // Folds referralCode, shareText, rules and referrals with multiplier 31, in equals order.
        int result = referralCode.hashCode();
        result = result * 31 + shareText.hashCode();
        result = result * 31 + rules.hashCode();
        return result * 31 + referrals.hashCode();
    }

    @Override
    public String toString() {
        return "ReferralPage(referralCode=" + referralCode + ", shareText=" + shareText + ", rules=" + rules + ", referrals=" + referrals + ")";
    }
}
