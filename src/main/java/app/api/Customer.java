/*
 * Record of one customer in a call list. id, name, phone and history are final, and the follow-up
 * state is changed in place: gender, intention, note, connection result, call duration,
 * completion, dial flag, call status and selected tag ids. The constructor uses a bitmask to
 * choose default values for optional arguments. equals and hashCode include the mutable fields, so
 * changing any of them changes the customer's hash code.
 */
package app.api;

import app.support.HashUtils;

import java.util.ArrayList;
import java.util.List;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class Customer {
    public final String id;
    public final String name;
    public final String phone;
    /**
     * Starts as Gender.UNKNOWN when bit 8 of defaults is set.
     */
    public Gender gender;
    public IntentLevel intention;
    public String note;
    /**
     * Boxed, so null can stand for no recorded result. It is null when bit 64 is set.
     */
    public Boolean connected;
    public long callDurationSeconds;
    public boolean completed;
    public final List<CustomerHistory> history;
    public boolean dialed;
    public String callStatus;
    /**
     * Replaced as a whole list rather than edited, since it starts as the empty list.
     */
    public List<String> selectedTagIds;

    /**
     * Bit map for defaults: 8 gender, 16 intention, 32 note, 64 connected, 128 duration, 512
     * history, 1024 dialed, 2048 callStatus. id, name, phone and completed have no bit and are
     * always taken from the arguments. For example, defaults = 40 (8 + 32) gives gender UNKNOWN
     * and note "", with every other argument used as passed.
     */
    public Customer(String id, String name, String phone, Gender gender, IntentLevel intention, String note, Boolean connected, long callDurationSeconds, boolean completed, ArrayList history, boolean dialed, String callStatus, int defaults) {
        // Each set bit in defaults replaces the matching argument with its default value.
        Gender resolvedGender = (defaults & 8) != 0 ? Gender.UNKNOWN : gender;
        // A fresh list is made per instance, so customers built with default history never share
        // one list.
        ArrayList resolvedHistory = (defaults & 512) != 0 ? new ArrayList() : history;
        IntentLevel resolvedIntention = (defaults & 16) != 0 ? null : intention;
        String resolvedNote = (defaults & 32) != 0 ? "" : note;
        Boolean resolvedConnected = (defaults & 64) != 0 ? null : connected;
        long resolvedDuration = (defaults & 128) != 0 ? 0L : callDurationSeconds;
        boolean resolvedDialed = (defaults & 1024) != 0 ? false : dialed;
        String resolvedCallStatus = (defaults & 2048) != 0 ? null : callStatus;
        this.id = id;
        this.name = name;
        this.phone = phone;
        this.gender = resolvedGender;
        this.intention = resolvedIntention;
        this.note = resolvedNote;
        this.connected = resolvedConnected;
        this.callDurationSeconds = resolvedDuration;
        this.completed = completed;
        this.history = resolvedHistory;
        this.dialed = resolvedDialed;
        this.callStatus = resolvedCallStatus;
        // Never set from an argument; every new Customer starts from the empty list.
        this.selectedTagIds = CollectionsKt.emptyList();
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Customer)) {
            return false;
        }
        Customer customer = (Customer) obj;
        // Mutable fields, history and selectedTagIds are all compared. Equality therefore reflects
        // the current follow-up state, not just identity.
        return Intrinsics.areEqual(this.id, customer.id) && Intrinsics.areEqual(this.name, customer.name) && Intrinsics.areEqual(this.phone, customer.phone) && this.gender == customer.gender && this.intention == customer.intention && Intrinsics.areEqual(this.note, customer.note) && Intrinsics.areEqual(this.connected, customer.connected) && this.callDurationSeconds == customer.callDurationSeconds && this.completed == customer.completed && Intrinsics.areEqual(this.history, customer.history) && this.dialed == customer.dialed && Intrinsics.areEqual(this.callStatus, customer.callStatus) && Intrinsics.areEqual(this.selectedTagIds, customer.selectedTagIds);
    }

    public final int hashCode() {
        int result = HashUtils.mixHash(HashUtils.mixHash(this.id.hashCode() * 31, 31, this.name), 31, this.phone);
        // gender is hashed directly and must be non-null. intention, connected and callStatus are
        // nullable and contribute 0 when null.
        int genderHash = (this.gender.hashCode() + result) * 31;
        IntentLevel intentLevel = this.intention;
        int noteHash = HashUtils.mixHash((genderHash + (intentLevel == null ? 0 : intentLevel.hashCode())) * 31, 31, this.note);
        Boolean connected = this.connected;
        int connectedHash = (noteHash + (connected == null ? 0 : connected.hashCode())) * 31;
        int completedHash = HashUtils.mixBoolean((Long.hashCode(this.callDurationSeconds) + connectedHash) * 31, 31, this.completed);
        // history is hashed by content, so adding an entry changes the hash.
        int dialedHash = HashUtils.mixBoolean((this.history.hashCode() + completedHash) * 31, 31, this.dialed);
        String status = this.callStatus;
        int statusHash = (dialedHash + (status != null ? status.hashCode() : 0)) * 31;
        // selectedTagIds is the final term and is added without a multiply.
        return this.selectedTagIds.hashCode() + statusHash;
    }

    public final String toString() {
        StringBuilder sb = HashUtils.beginFields("Customer(id=", this.id, ", name=", this.name, ", phone=");
        sb.append(this.phone);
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
        sb.append(", completed=");
        sb.append(this.completed);
        sb.append(", history=");
        sb.append(this.history);
        sb.append(", dialed=");
        sb.append(this.dialed);
        sb.append(", callStatus=");
        sb.append(this.callStatus);
        sb.append(", selectedTagIds=");
        sb.append(this.selectedTagIds);
        sb.append(")");
        return sb.toString();
    }
}
