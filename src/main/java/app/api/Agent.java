/*
 * Immutable value holding one agent's profile fields and counters. The constructor stores its
 * arguments as given. equals, hashCode and toString each cover all fifteen fields in declaration
 * order, so the three stay consistent whenever a field is added or removed.
 */
package app.api;

import app.support.HashUtils;
import kotlin.jvm.internal.Intrinsics;

public final class Agent {
    public final String id;
    public final String jobNumber;
    public final String name;
    public final String groupName;
    public final int historicalCallCount;
    public final int historicalInterestedCount;
    public final int claimedRewardYuan;
    public final boolean dialPadEnabled;
    public final String referralCode;
    public final String phone;
    public final String referrerName;
    public final boolean hasAvatar;
    public final String email;
    public final String city;
    public final boolean identityVerified;

    public Agent(String id, String jobNumber, String name, String groupName, int historicalCallCount, int historicalInterestedCount, int claimedRewardYuan, boolean dialPadEnabled, String referralCode, String phone, String referrerName, boolean hasAvatar, String email, String city, boolean identityVerified) {
        this.id = id;
        this.jobNumber = jobNumber;
        this.name = name;
        this.groupName = groupName;
        this.historicalCallCount = historicalCallCount;
        this.historicalInterestedCount = historicalInterestedCount;
        this.claimedRewardYuan = claimedRewardYuan;
        this.dialPadEnabled = dialPadEnabled;
        this.referralCode = referralCode;
        this.phone = phone;
        this.referrerName = referrerName;
        this.hasAvatar = hasAvatar;
        this.email = email;
        this.city = city;
        this.identityVerified = identityVerified;
    }

    /**
     * Checks identity first, then the type, then each field in turn and stops at the first
     * mismatch. Strings are compared with the null-safe Intrinsics.areEqual and primitives with
     * ==.
     */
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Agent)) {
            return false;
        }
        Agent agent = (Agent) obj;
        return Intrinsics.areEqual(this.id, agent.id) && Intrinsics.areEqual(this.jobNumber, agent.jobNumber) && Intrinsics.areEqual(this.name, agent.name) && Intrinsics.areEqual(this.groupName, agent.groupName) && this.historicalCallCount == agent.historicalCallCount && this.historicalInterestedCount == agent.historicalInterestedCount && this.claimedRewardYuan == agent.claimedRewardYuan && this.dialPadEnabled == agent.dialPadEnabled && Intrinsics.areEqual(this.referralCode, agent.referralCode) && Intrinsics.areEqual(this.phone, agent.phone) && Intrinsics.areEqual(this.referrerName, agent.referrerName) && this.hasAvatar == agent.hasAvatar && Intrinsics.areEqual(this.email, agent.email) && Intrinsics.areEqual(this.city, agent.city) && this.identityVerified == agent.identityVerified;
    }

    public final int hashCode() {
        // id is hashed by calling its own hashCode, so hashing an Agent requires a non-null id.
        // The other strings go through HashUtils.mixHash.
        int idHash = this.id.hashCode() * 31;
        // Folds jobNumber, name and groupName onto the id term, each step using the multiplier 31.
        int result = HashUtils.mixHash(HashUtils.mixHash(HashUtils.mixHash(idHash, 31, this.jobNumber), 31, this.name), 31, this.groupName);
        // The counters, flags and remaining strings continue the fold in field order, and
        // identityVerified is added last without a further multiply. Any field added to equals
        // must also be folded in here, or equal agents could hash differently.
        return Boolean.hashCode(this.identityVerified) + HashUtils.mixHash(HashUtils.mixHash(HashUtils.mixBoolean(HashUtils.mixHash(HashUtils.mixHash(HashUtils.mixHash(HashUtils.mixBoolean(HashUtils.mixInt(this.claimedRewardYuan, HashUtils.mixInt(this.historicalInterestedCount, HashUtils.mixInt(this.historicalCallCount, result, 31), 31), 31), 31, this.dialPadEnabled), 31, this.referralCode), 31, this.phone), 31, this.referrerName), 31, this.hasAvatar), 31, this.email), 31, this.city);
    }

    public final String toString() {
        // In each helper call, the last label argument names the value that is appended next. Here
        // ", name=" is followed by appendFields writing name on the next line.
        StringBuilder sb = HashUtils.beginFields("Agent(id=", this.id, ", jobNumber=", this.jobNumber, ", name=");
        HashUtils.appendFields(sb, this.name, ", groupName=", this.groupName, ", historicalCallCount=");
        sb.append(this.historicalCallCount);
        sb.append(", historicalInterestedCount=");
        sb.append(this.historicalInterestedCount);
        sb.append(", claimedRewardYuan=");
        sb.append(this.claimedRewardYuan);
        sb.append(", dialPadEnabled=");
        sb.append(this.dialPadEnabled);
        sb.append(", referralCode=");
        HashUtils.appendFields(sb, this.referralCode, ", phone=", this.phone, ", referrerName=");
        sb.append(this.referrerName);
        sb.append(", hasAvatar=");
        sb.append(this.hasAvatar);
        sb.append(", email=");
        HashUtils.appendFields(sb, this.email, ", city=", this.city, ", identityVerified=");
        sb.append(this.identityVerified);
        sb.append(")");
        return sb.toString();
    }
}
