/*
 * Immutable record of one past follow-up of a customer: task, follow-up time, agent, the gender
 * and intention recorded, note, whether the call connected and its duration. Every field takes
 * part in equals, hashCode and toString, in declaration order.
 */
package app.api;

import app.support.HashUtils;
import kotlin.jvm.internal.Intrinsics;

public final class CustomerHistory {
    public final String taskName;
    public final String followedUpAt;
    public final String agentName;
    public final Gender gender;
    public final IntentLevel intention;
    public final String note;
    public final boolean connected;
    public final long callDurationSeconds;

    /**
     * Stores each argument as given. There is no default mask, unlike Customer.
     */
    public CustomerHistory(String taskName, String followedUpAt, String agentName, Gender gender, IntentLevel intention, String note, boolean connected, long callDurationSeconds) {
        this.taskName = taskName;
        this.followedUpAt = followedUpAt;
        this.agentName = agentName;
        this.gender = gender;
        this.intention = intention;
        this.note = note;
        this.connected = connected;
        this.callDurationSeconds = callDurationSeconds;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CustomerHistory)) {
            return false;
        }
        CustomerHistory customerHistory = (CustomerHistory) obj;
        // gender and intention are compared with ==, which is identity for enum-like values.
        return Intrinsics.areEqual(this.taskName, customerHistory.taskName) && Intrinsics.areEqual(this.followedUpAt, customerHistory.followedUpAt) && Intrinsics.areEqual(this.agentName, customerHistory.agentName) && this.gender == customerHistory.gender && this.intention == customerHistory.intention && Intrinsics.areEqual(this.note, customerHistory.note) && this.connected == customerHistory.connected && this.callDurationSeconds == customerHistory.callDurationSeconds;
    }

    public final int hashCode() {
        // Unlike Customer, gender and intention are hashed directly here, so both must be
        // non-null, as must taskName. The fold runs taskName, followedUpAt, agentName, gender,
        // intention, note, connected, and callDurationSeconds is added last with no multiply.
        return Long.hashCode(this.callDurationSeconds) + HashUtils.mixBoolean(HashUtils.mixHash((this.intention.hashCode() + ((this.gender.hashCode() + HashUtils.mixHash(HashUtils.mixHash(this.taskName.hashCode() * 31, 31, this.followedUpAt), 31, this.agentName)) * 31)) * 31, 31, this.note), 31, this.connected);
    }

    public final String toString() {
        StringBuilder sb = HashUtils.beginFields("CustomerHistory(taskName=", this.taskName, ", followedUpAt=", this.followedUpAt, ", agentName=");
        sb.append(this.agentName);
        sb.append(", gender=");
        sb.append(this.gender);
        sb.append(", intention=");
        sb.append(this.intention);
        sb.append(", note=");
        sb.append(this.note);
        sb.append(", connected=");
        sb.append(this.connected);
        sb.append(", callDurationSeconds=");
        sb.append(this.callDurationSeconds);
        sb.append(")");
        return sb.toString();
    }
}
