/*
 * One referred person: a name, a job number and a reward in cents. The constructor takes
 * rewardCents first, while equals, hashCode and toString use the order name, jobNumber,
 * rewardCents.
 */
package app.api;

import kotlin.jvm.internal.Intrinsics;

public final class MyReferral {
    public final String name;
    public final String jobNumber;
    public final int rewardCents;

    public MyReferral(final int rewardCents, final String name, final String jobNumber) {
        super();
        this.name = name;
        this.jobNumber = jobNumber;
        this.rewardCents = rewardCents;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MyReferral)) {
            return false;
        }
        final MyReferral myReferral = (MyReferral) o;
        if (!Intrinsics.areEqual(name, myReferral.name)) {
            return false;
        }
        if (!Intrinsics.areEqual(jobNumber, myReferral.jobNumber)) {
            return false;
        }
        return rewardCents == myReferral.rewardCents;
    }

    @Override
    public int hashCode() {
        // Folds name, jobNumber and rewardCents with multiplier 31, the same fields and order
        // equals uses.
        int result = name.hashCode();
        result = result * 31 + jobNumber.hashCode();
        return result * 31 + Integer.hashCode(rewardCents);
    }

    @Override
    public String toString() {
        return "MyReferral(name=" + name + ", jobNumber=" + jobNumber + ", rewardCents=" + rewardCents + ")";
    }
}
