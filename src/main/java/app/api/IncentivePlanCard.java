/*
 * Immutable description of an incentive plan: id and name, bonus in cents, cycle with start and
 * end strings, a weekday list, an optional month-day range, group names, earned and pending cents,
 * a cycle label and a time-zone name. Dates and times stay as unparsed strings here. monthDayFrom
 * and monthDayTo are the only reference fields treated as nullable. Every other reference field
 * has methods called on it directly in equals and hashCode, so those fields must be non-null.
 */
package app.api;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

/**
 * weekdays and groupNames are Lists, so equality and hashing are list equality, where order
 * matters.
 */
public final class IncentivePlanCard {
    public final String id;
    public final String name;
    public final int bonusCents;
    public final String cycle;
    public final String startsAt;
    public final String endsAt;
    public final List<Integer> weekdays;
    /**
     * monthDayFrom and monthDayTo may be null: equals compares them with areEqual and hashCode
     * counts a null as 0.
     */
    public final Integer monthDayFrom;
    public final Integer monthDayTo;
    public final List<String> groupNames;
    public final int earnedCents;
    public final int pendingCents;
    public final String cycleLabel;
    public final String timeZone;

    public IncentivePlanCard(String id, String name, int bonusCents, String cycle, String startsAt, String endsAt, List weekdays, Integer monthDayFrom, Integer monthDayTo, List groupNames, int earnedCents, int pendingCents, String cycleLabel, String timeZone) {
        this.id = id;
        this.name = name;
        this.bonusCents = bonusCents;
        this.cycle = cycle;
        this.startsAt = startsAt;
        this.endsAt = endsAt;
        this.weekdays = weekdays;
        this.monthDayFrom = monthDayFrom;
        this.monthDayTo = monthDayTo;
        this.groupNames = groupNames;
        this.earnedCents = earnedCents;
        this.pendingCents = pendingCents;
        this.cycleLabel = cycleLabel;
        this.timeZone = timeZone;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof IncentivePlanCard)) {
            return false;
        }
        IncentivePlanCard incentivePlanCard = (IncentivePlanCard) obj;
        // equals is called on this object's fields, so only this side must be non-null; a null
        // field on the other object simply gives false.
        return this.id.equals(incentivePlanCard.id) && this.name.equals(incentivePlanCard.name) && this.bonusCents == incentivePlanCard.bonusCents && this.cycle.equals(incentivePlanCard.cycle) && this.startsAt.equals(incentivePlanCard.startsAt) && this.endsAt.equals(incentivePlanCard.endsAt) && this.weekdays.equals(incentivePlanCard.weekdays) && Intrinsics.areEqual(this.monthDayFrom, incentivePlanCard.monthDayFrom) && Intrinsics.areEqual(this.monthDayTo, incentivePlanCard.monthDayTo) && this.groupNames.equals(incentivePlanCard.groupNames) && this.earnedCents == incentivePlanCard.earnedCents && this.pendingCents == incentivePlanCard.pendingCents && this.cycleLabel.equals(incentivePlanCard.cycleLabel) && this.timeZone.equals(incentivePlanCard.timeZone);
    }

    public final int hashCode() {
        int hashCode = ((((((((((this.id.hashCode() * 31) + this.name.hashCode()) * 31) + this.bonusCents) * 31) + this.cycle.hashCode()) * 31) + this.startsAt.hashCode()) * 31) + this.endsAt.hashCode()) * 31;
        // The operands are written in swapped order, but addition is commutative, so the result
        // equals the usual hash*31 + weekdays fold.
        int hashCode2 = (this.weekdays.hashCode() + hashCode) * 31;
        Integer monthDayFrom = this.monthDayFrom;
        int hashCode3 = (hashCode2 + (monthDayFrom == null ? 0 : monthDayFrom.hashCode())) * 31;
        Integer monthDayTo = this.monthDayTo;
        int hashCode4 = (hashCode3 + (monthDayTo == null ? 0 : monthDayTo.hashCode())) * 31;
        return ((((((((hashCode4 + this.groupNames.hashCode()) * 31) + this.earnedCents) * 31) + this.pendingCents) * 31) + this.cycleLabel.hashCode()) * 31) + this.timeZone.hashCode();
    }

    public final String toString() {
        return "IncentivePlanCard(id=" + this.id + ", name=" + this.name + ", bonusCents=" + this.bonusCents + ", cycle=" + this.cycle + ", startsAt=" + this.startsAt + ", endsAt=" + this.endsAt + ", weekdays=" + this.weekdays + ", monthDayFrom=" + this.monthDayFrom + ", monthDayTo=" + this.monthDayTo + ", groupNames=" + this.groupNames + ", earnedCents=" + this.earnedCents + ", pendingCents=" + this.pendingCents + ", cycleLabel=" + this.cycleLabel + ", timeZone=" + this.timeZone + ")";
    }
}
