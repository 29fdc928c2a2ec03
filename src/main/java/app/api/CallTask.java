/*
 * Holds one calling task as a value: descriptive text, SIP providers, script and SMS templates,
 * customers, counters, a schedule window, tags and follow rewards. equals, hashCode and toString
 * each walk all 22 fields in declaration order, and nested lists are compared element by element
 * through their elements' own equals. Only completedCount can change after construction, and it
 * takes part in equality and hashing. The static parseTimeToMinutes turns an "HH:mm" string into
 * minutes since midnight and reads no instance state.
 */
package app.api;

import java.util.ArrayList;
import java.util.List;
import kotlin.text.StringsKt;

public final class CallTask {
    public final String id;
    public final String name;
    public final String period;
    public final String description;
    public final String assignedGroup;
    /**
     * Declared as ArrayList rather than List, so the constructor accepts only that concrete class
     * here; its raw parameter is not checked for element type.
     */
    public final ArrayList<SipProvider> sipProviders;
    public final ArrayList<CallScriptTemplate> callScriptTemplates;
    public final ArrayList<SmsTemplate> smsTemplates;
    public final ArrayList<Customer> customers;
    public final int totalCount;
    /**
     * The one mutable field; because equals and hashCode read it, changing it while the task is in
     * a hash-based set or used as a map key makes that entry unreachable by lookup.
     */
    public int completedCount;
    /**
     * Raw List, so elements are untyped; equality still compares them element by element.
     */
    public final List assignedGroups;
    public final String periodStart;
    public final String periodEnd;
    public final List<Integer> callWeekdays;
    public final String callTimeStart;
    public final String callTimeEnd;
    public final List<CallTag> callTags;
    public final boolean requireIdentityVerified;
    public final int pendingCount;
    public final int claimedCount;
    public final List<FollowReward> followRewards;

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof CallTask)) return false;
        CallTask that = (CallTask) other;
        // Each reference field is compared with a direct .equals call, so a null field on this
        // task throws NullPointerException; equals assumes every field is non-null.
        if (!this.id.equals(that.id)) return false;
        if (!this.name.equals(that.name)) return false;
        if (!this.period.equals(that.period)) return false;
        if (!this.description.equals(that.description)) return false;
        if (!this.assignedGroup.equals(that.assignedGroup)) return false;
        if (!this.sipProviders.equals(that.sipProviders)) return false;
        if (!this.callScriptTemplates.equals(that.callScriptTemplates)) return false;
        if (!this.smsTemplates.equals(that.smsTemplates)) return false;
        if (!this.customers.equals(that.customers)) return false;
        // Counters and the flag are primitives compared with !=; a difference in any of them,
        // completedCount included, makes the tasks unequal.
        if (this.totalCount != that.totalCount) return false;
        if (this.completedCount != that.completedCount) return false;
        if (!this.assignedGroups.equals(that.assignedGroups)) return false;
        if (!this.periodStart.equals(that.periodStart)) return false;
        if (!this.periodEnd.equals(that.periodEnd)) return false;
        if (!this.callWeekdays.equals(that.callWeekdays)) return false;
        if (!this.callTimeStart.equals(that.callTimeStart)) return false;
        if (!this.callTimeEnd.equals(that.callTimeEnd)) return false;
        if (!this.callTags.equals(that.callTags)) return false;
        if (this.requireIdentityVerified != that.requireIdentityVerified) return false;
        if (this.pendingCount != that.pendingCount) return false;
        if (this.claimedCount != that.claimedCount) return false;
        if (!this.followRewards.equals(that.followRewards)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // Standard 31-multiplier fold over the same 22 fields equals checks, in the same order, so
        // equal tasks hash equally; like equals, it dereferences each reference field.
        int result = id.hashCode();
        result = 31 * result + name.hashCode();
        result = 31 * result + period.hashCode();
        result = 31 * result + description.hashCode();
        result = 31 * result + assignedGroup.hashCode();
        result = 31 * result + sipProviders.hashCode();
        result = 31 * result + callScriptTemplates.hashCode();
        result = 31 * result + smsTemplates.hashCode();
        result = 31 * result + customers.hashCode();
        result = 31 * result + Integer.hashCode(totalCount);
        result = 31 * result + Integer.hashCode(completedCount);
        result = 31 * result + assignedGroups.hashCode();
        result = 31 * result + periodStart.hashCode();
        result = 31 * result + periodEnd.hashCode();
        result = 31 * result + callWeekdays.hashCode();
        result = 31 * result + callTimeStart.hashCode();
        result = 31 * result + callTimeEnd.hashCode();
        result = 31 * result + callTags.hashCode();
        result = 31 * result + Boolean.hashCode(requireIdentityVerified);
        result = 31 * result + Integer.hashCode(pendingCount);
        result = 31 * result + Integer.hashCode(claimedCount);
        result = 31 * result + followRewards.hashCode();
        return result;
    }

    @Override
    public final String toString() {
        // Reads the mutable counter once into a local, so the printed value comes from a single
        // read of the field.
        int completedCount = this.completedCount;
        StringBuilder sb = new StringBuilder();
        sb.append("CallTask(id=");
        sb.append(id);
        sb.append(", name=");
        sb.append(name);
        sb.append(", period=");
        sb.append(period);
        sb.append(", description=");
        sb.append(description);
        sb.append(", assignedGroup=");
        sb.append(assignedGroup);
        sb.append(", sipProviders=");
        sb.append(sipProviders);
        sb.append(", callScriptTemplates=");
        sb.append(callScriptTemplates);
        sb.append(", smsTemplates=");
        sb.append(smsTemplates);
        sb.append(", customers=");
        sb.append(customers);
        sb.append(", totalCount=");
        sb.append(totalCount);
        sb.append(", completedCount=");
        sb.append(completedCount);
        sb.append(", assignedGroups=");
        sb.append(assignedGroups);
        sb.append(", periodStart=");
        sb.append(periodStart);
        sb.append(", periodEnd=");
        sb.append(periodEnd);
        sb.append(", callWeekdays=");
        sb.append(callWeekdays);
        sb.append(", callTimeStart=");
        sb.append(callTimeStart);
        sb.append(", callTimeEnd=");
        sb.append(callTimeEnd);
        sb.append(", callTags=");
        sb.append(callTags);
        sb.append(", requireIdentityVerified=");
        sb.append(requireIdentityVerified);
        sb.append(", pendingCount=");
        sb.append(pendingCount);
        sb.append(", claimedCount=");
        sb.append(claimedCount);
        sb.append(", followRewards=");
        sb.append(followRewards);
        sb.append(")");
        return sb.toString();
    }

    /**
     * Stores each argument as given, keeping the caller's list references rather than copies, so
     * later changes to those lists show through this task and its hash. Raw parameters are
     * assigned to typed fields unchecked, so a wrong element type surfaces only when an element is
     * read as its declared type.
     */
    public CallTask(String id, String name, String period, String description, String assignedGroup, ArrayList sipProviders, ArrayList callScriptTemplates, ArrayList smsTemplates, ArrayList customers, int totalCount, int completedCount, List assignedGroups, String periodStart, String periodEnd, List callWeekdays, String callTimeStart, String callTimeEnd, List callTags, boolean requireIdentityVerified, int pendingCount, int claimedCount, List followRewards) {
        super();
        this.id = id;
        this.name = name;
        this.period = period;
        this.description = description;
        this.assignedGroup = assignedGroup;
        this.sipProviders = sipProviders;
        this.callScriptTemplates = callScriptTemplates;
        this.smsTemplates = smsTemplates;
        this.customers = customers;
        this.totalCount = totalCount;
        this.completedCount = completedCount;
        this.assignedGroups = assignedGroups;
        this.periodStart = periodStart;
        this.periodEnd = periodEnd;
        this.callWeekdays = callWeekdays;
        this.callTimeStart = callTimeStart;
        this.callTimeEnd = callTimeEnd;
        this.callTags = callTags;
        this.requireIdentityVerified = requireIdentityVerified;
        this.pendingCount = pendingCount;
        this.claimedCount = claimedCount;
        this.followRewards = followRewards;
    }

    // Parses "HH:mm" into minutes of the day; missing or unparsable parts count as 0.
    public static final int parseTimeToMinutes(String time) {
        // Kotlin split with limit 0 splits at every colon; extra parts, such as the seconds in
        // "08:30:45", are ignored because only the first two are read.
        List parts = StringsKt.split(time, new String[]{":"}, false, 0);
        // A string with no colon, such as "8", yields one part and returns 0 rather than 480.
        if (parts.size() < 2) {
            return 0;
        }
        // toIntOrNull does not trim, so " 08:30" gives a null hour and returns 30. There is no
        // range check: "25:99" gives 25*60+99 = 1599.
        Integer hour = StringsKt.toIntOrNull((String) parts.get(0));
        Integer minute = StringsKt.toIntOrNull((String) parts.get(1));
        // Worked example: "08:30" gives 8*60+30 = 510, and "ab:15" gives 0*60+15 = 15.
        return (hour != null ? hour : 0) * 60 + (minute != null ? minute : 0);
    }
}
