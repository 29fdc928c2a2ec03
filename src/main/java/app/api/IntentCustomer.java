/*
 * Immutable record of a customer reached by a call. It holds call-record, customer and task
 * identifiers, contact details, an intention code and label, a note, tags, recording and follow-up
 * status, a retry delay in seconds and a list of IntentFollowEntry items. equals and hashCode
 * cover all nineteen fields in order and call methods directly on every reference field, so none
 * of them may be null. The constructor does not check for nulls.
 */
package app.api;

import java.util.ArrayList;

public final class IntentCustomer {
    public final String callRecordId;
    public final String customerId;
    public final String taskId;
    public final String taskName;
    public final String customerName;
    public final String phone;
    public final String completedAt;
    public final String intention;
    public final String intentionLabel;
    public final String note;
    /**
     * The constructor stores the ArrayList passed in as is. Changing it after the object is used
     * as a hash key changes hashCode and breaks the lookup.
     */
    public final ArrayList<String> tagNames;
    public final boolean hasRecording;
    public final boolean followed;
    public final String staffName;
    public final String lastFollowAt;
    public final String lastFollowText;
    public final boolean followSuccess;
    public final int retryAfterSeconds;
    /**
     * Follow-up entries in list order; equality depends on that order and on
     * IntentFollowEntry.equals.
     */
    public final ArrayList<IntentFollowEntry> entries;

    public IntentCustomer(String callRecordId, String customerId, String taskId, String taskName, String customerName, String phone, String completedAt, String intention, String intentionLabel, String note, ArrayList tagNames, boolean hasRecording, boolean followed, String staffName, String lastFollowAt, String lastFollowText, boolean followSuccess, int retryAfterSeconds, ArrayList entries) {
        this.callRecordId = callRecordId;
        this.customerId = customerId;
        this.taskId = taskId;
        this.taskName = taskName;
        this.customerName = customerName;
        this.phone = phone;
        this.completedAt = completedAt;
        this.intention = intention;
        this.intentionLabel = intentionLabel;
        this.note = note;
        this.tagNames = tagNames;
        this.hasRecording = hasRecording;
        this.followed = followed;
        this.staffName = staffName;
        this.lastFollowAt = lastFollowAt;
        this.lastFollowText = lastFollowText;
        this.followSuccess = followSuccess;
        this.retryAfterSeconds = retryAfterSeconds;
        this.entries = entries;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof IntentCustomer)) {
            return false;
        }
        IntentCustomer intentCustomer = (IntentCustomer) obj;
        // Strings and lists are compared with equals, booleans and the int with ==, so two records
        // match only when every field matches.
        return this.callRecordId.equals(intentCustomer.callRecordId) && this.customerId.equals(intentCustomer.customerId) && this.taskId.equals(intentCustomer.taskId) && this.taskName.equals(intentCustomer.taskName) && this.customerName.equals(intentCustomer.customerName) && this.phone.equals(intentCustomer.phone) && this.completedAt.equals(intentCustomer.completedAt) && this.intention.equals(intentCustomer.intention) && this.intentionLabel.equals(intentCustomer.intentionLabel) && this.note.equals(intentCustomer.note) && this.tagNames.equals(intentCustomer.tagNames) && this.hasRecording == intentCustomer.hasRecording && this.followed == intentCustomer.followed && this.staffName.equals(intentCustomer.staffName) && this.lastFollowAt.equals(intentCustomer.lastFollowAt) && this.lastFollowText.equals(intentCustomer.lastFollowText) && this.followSuccess == intentCustomer.followSuccess && this.retryAfterSeconds == intentCustomer.retryAfterSeconds && this.entries.equals(intentCustomer.entries);
    }

    public final int hashCode() {
        int hashCode = this.callRecordId.hashCode() * 31;
        String customerId = this.customerId;
        // hashCode is built in partial sums, but the result equals a single hash*31 + field chain
        // over all fields in declaration order.
        int hashCode2 = ((((((((hashCode + customerId.hashCode()) * 31) + this.taskId.hashCode()) * 31) + this.taskName.hashCode()) * 31) + this.customerName.hashCode()) * 31) + this.phone.hashCode();
        int hashCode3 = ((((((((((hashCode2 * 31) + this.completedAt.hashCode()) * 31) + this.intention.hashCode()) * 31) + this.intentionLabel.hashCode()) * 31) + this.note.hashCode()) * 31) + this.tagNames.hashCode()) * 31;
        // Boolean.hashCode gives 1231 for true and 1237 for false, so a changed flag always
        // changes the hash contribution.
        int hashCode4 = (hashCode3 + Boolean.hashCode(this.hasRecording)) * 31;
        return ((((((((((((hashCode4 + Boolean.hashCode(this.followed)) * 31) + this.staffName.hashCode()) * 31) + this.lastFollowAt.hashCode()) * 31) + this.lastFollowText.hashCode()) * 31) + Boolean.hashCode(this.followSuccess)) * 31) + Integer.hashCode(this.retryAfterSeconds)) * 31) + this.entries.hashCode();
    }

    public final String toString() {
        return "IntentCustomer(callRecordId=" + this.callRecordId + ", customerId=" + this.customerId + ", taskId=" + this.taskId + ", taskName=" + this.taskName + ", customerName=" + this.customerName + ", phone=" + this.phone + ", completedAt=" + this.completedAt + ", intention=" + this.intention + ", intentionLabel=" + this.intentionLabel + ", note=" + this.note + ", tagNames=" + this.tagNames + ", hasRecording=" + this.hasRecording + ", followed=" + this.followed + ", staffName=" + this.staffName + ", lastFollowAt=" + this.lastFollowAt + ", lastFollowText=" + this.lastFollowText + ", followSuccess=" + this.followSuccess + ", retryAfterSeconds=" + this.retryAfterSeconds + ", entries=" + this.entries + ")";
    }
}
