/*
 * One step of a bonus program: the target to reach, the bonus in cents it pays, and flags for
 * reached and paid. ModelJsonParser builds these from tier JSON objects, passing zero as the
 * numeric fallback and using optBoolean, which yields false for absent flags.
 */
package app.api;

public final class BonusTier {
    public final int target;
    public final int bonusCents;
    public final boolean reached;
    public final boolean paid;

    public BonusTier(final int target, final int bonusCents, final boolean reached, final boolean paid) {
        super();
        this.target = target;
        this.bonusCents = bonusCents;
        this.reached = reached;
        this.paid = paid;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BonusTier)) {
            return false;
        }
        final BonusTier tier = (BonusTier) obj;
        if (target != tier.target) {
            return false;
        }
        if (bonusCents != tier.bonusCents) {
            return false;
        }
        if (reached != tier.reached) {
            return false;
        }
        return paid == tier.paid;
    }

    @Override
    public int hashCode() {
        // Field order here is target, bonusCents, reached, paid, matching the order equals checks
        // them.
        int hash = Integer.hashCode(target);
        hash = hash * 31 + Integer.hashCode(bonusCents);
        hash = hash * 31 + Boolean.hashCode(reached);
        return hash * 31 + Boolean.hashCode(paid);
    }

    @Override
    public String toString() {
        return "BonusTier(target=" + target + ", bonusCents=" + bonusCents + ", reached=" + reached + ", paid=" + paid + ")";
    }
}
