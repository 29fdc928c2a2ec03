/*
 * Immutable record of one call attempt for a task and customer. It holds whether the call was
 * attempted, finished and connected, its duration, when it connected, its outcome, the SIP reason,
 * code and phrase, a recording path and a status. equals, hashCode and toString each read all
 * thirteen fields in declaration order, so two drafts with the same values compare equal and hash
 * alike. hashCode treats outcome, the SIP fields, recordingPath and callStatus as possibly null,
 * with each adding 0 when absent.
 */
package app.ui;

import app.support.HashUtils;
import kotlin.jvm.internal.Intrinsics;

public final class CallDraft {
    public final String taskId;

    public final String customerId;

    public final boolean attempted;

    public final boolean finished;

    public final boolean connected;

    /**
     * The duration in seconds, compared and hashed as a raw long.
     */
    public final long durationSeconds;

    public final long connectedAt;

    public final String outcome;

    public final String sipReason;

    /**
     * Boxed so that the absence of a code can be held as null. equals compares it with
     * Intrinsics.areEqual, and hashCode adds 0 for it when it is null.
     */
    public final Integer sipCode;

    public final String sipPhrase;

    public final String recordingPath;

    public final String callStatus;

    public CallDraft(String taskId, String customerId, boolean attempted, boolean finished, boolean connected, long durationSeconds, long connectedAt, String outcome, String sipReason, Integer sipCode, String sipPhrase, String recordingPath, String callStatus) {
        this.taskId = taskId;
        this.customerId = customerId;
        this.attempted = attempted;
        this.finished = finished;
        this.connected = connected;
        this.durationSeconds = durationSeconds;
        this.connectedAt = connectedAt;
        this.outcome = outcome;
        this.sipReason = sipReason;
        this.sipCode = sipCode;
        this.sipPhrase = sipPhrase;
        this.recordingPath = recordingPath;
        this.callStatus = callStatus;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof CallDraft)) return false;
        CallDraft other = (CallDraft) obj;
        // Reference fields go through Intrinsics.areEqual; the booleans and longs compare directly with !=.
        if (!Intrinsics.areEqual(this.taskId, other.taskId)) return false;
        if (!Intrinsics.areEqual(this.customerId, other.customerId)) return false;
        if (this.attempted != other.attempted) return false;
        if (this.finished != other.finished) return false;
        if (this.connected != other.connected) return false;
        if (this.durationSeconds != other.durationSeconds) return false;
        if (this.connectedAt != other.connectedAt) return false;
        if (!Intrinsics.areEqual(this.outcome, other.outcome)) return false;
        if (!Intrinsics.areEqual(this.sipReason, other.sipReason)) return false;
        if (!Intrinsics.areEqual(this.sipCode, other.sipCode)) return false;
        if (!Intrinsics.areEqual(this.sipPhrase, other.sipPhrase)) return false;
        if (!Intrinsics.areEqual(this.recordingPath, other.recordingPath)) return false;
        if (!Intrinsics.areEqual(this.callStatus, other.callStatus)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // taskId is dereferenced directly, so hashCode needs a non-null taskId. customerId and the
        // three flags are then folded in through HashUtils with multiplier 31, in the same order
        // that equals checks them.
        int hash = HashUtils.mixBoolean(HashUtils.mixBoolean(HashUtils.mixBoolean(HashUtils.mixHash(this.taskId.hashCode() * 31, 31, this.customerId), 31, this.attempted), 31, this.finished), 31, this.connected);
        // From here each step adds the next field's hash and multiplies the sum by 31.
        // Long.hashCode folds the 64-bit value to an int as (int)(v ^ (v >>> 32)), so a duration
        // of 5 adds 5.
        int hash2 = (Long.hashCode(this.durationSeconds) + hash) * 31;
        int hash3 = (Long.hashCode(this.connectedAt) + hash2) * 31;
        // hash4 stays 0 unless callStatus is non-null. It is the last term and is added without a
        // trailing multiply.
        int hash4 = 0;
        String outcome = this.outcome;
        // A null field adds 0. For example, with outcome null, hash5 is just hash3 * 31.
        int hash5 = (hash3 + (outcome == null ? 0 : outcome.hashCode())) * 31;
        String sipReason = this.sipReason;
        int hash6 = (hash5 + (sipReason == null ? 0 : sipReason.hashCode())) * 31;
        Integer sipCode = this.sipCode;
        int hash7 = (hash6 + (sipCode == null ? 0 : sipCode.hashCode())) * 31;
        String sipPhrase = this.sipPhrase;
        int hash8 = (hash7 + (sipPhrase == null ? 0 : sipPhrase.hashCode())) * 31;
        String recordingPath = this.recordingPath;
        int hash9 = (hash8 + (recordingPath == null ? 0 : recordingPath.hashCode())) * 31;
        String callStatus = this.callStatus;
        if (callStatus != null) {
            hash4 = callStatus.hashCode();
        }
        return hash9 + hash4;
    }

    @Override
    public final String toString() {
        String taskId = this.taskId;
        String customerId = this.customerId;
        boolean attempted = this.attempted;
        boolean finished = this.finished;
        boolean connected = this.connected;
        long durationSeconds = this.durationSeconds;
        long connectedAt = this.connectedAt;
        String outcome = this.outcome;
        String sipReason = this.sipReason;
        Integer sipCode = this.sipCode;
        String sipPhrase = this.sipPhrase;
        String recordingPath = this.recordingPath;
        String callStatus = this.callStatus;
        // HashUtils.beginFields and appendFields write the leading labels and values into the
        // builder. StringBuilder.append prints a null reference as the text null, so a draft
        // without a sipCode shows sipCode=null.
        StringBuilder builder = HashUtils.beginFields("CallDraft(taskId=", taskId, ", customerId=", customerId, ", attempted=");
        builder.append(attempted);
        builder.append(", finished=");
        builder.append(finished);
        builder.append(", connected=");
        builder.append(connected);
        builder.append(", durationSeconds=");
        builder.append(durationSeconds);
        builder.append(", connectedAt=");
        builder.append(connectedAt);
        builder.append(", outcome=");
        HashUtils.appendFields(builder, outcome, ", sipReason=", sipReason, ", sipCode=");
        builder.append(sipCode);
        builder.append(", sipPhrase=");
        builder.append(sipPhrase);
        builder.append(", recordingPath=");
        builder.append(recordingPath);
        builder.append(", callStatus=");
        builder.append(callStatus);
        builder.append(")");
        return builder.toString();
    }
}
