/*
 * Immutable value holder for one bonus program: its kind, title, enabled flag, numeric progress
 * with a display label, and its tiers. Equality and hashing compare every field, so two programs
 * built from identical JSON are interchangeable as set members or map keys.
 */
package app.api;

import java.util.List;

public final class BonusProgram {
    public final String kind;

    public final String title;

    public final boolean enabled;

    public final int progress;

    public final String progressLabel;

    /**
     * Declared as Object, but the constructor only accepts a List; ModelJsonParser passes an empty
     * list when the JSON has no tiers array.
     */
    public final Object tiers;

    public BonusProgram(String kind, String title, boolean enabled, int progress, String progressLabel, List tiers) {
        this.kind = kind;
        this.title = title;
        this.enabled = enabled;
        this.progress = progress;
        this.progressLabel = progressLabel;
        this.tiers = tiers;
    }

    public boolean equals(Object other) {
        if (this != other) {
            return (other instanceof BonusProgram) && this.kind.equals(((BonusProgram) other).kind) && this.title.equals(((BonusProgram) other).title) && this.enabled == ((BonusProgram) other).enabled && this.progress == ((BonusProgram) other).progress && this.progressLabel.equals(((BonusProgram) other).progressLabel) && this.tiers.equals(((BonusProgram) other).tiers);
        }
        return true;
    }

    public int hashCode() {
        // Folds all six fields with multiplier 31 in declaration order, the same fields equals
        // compares.
        return (((((((((this.kind.hashCode() * 31) + this.title.hashCode()) * 31) + Boolean.hashCode(this.enabled)) * 31) + this.progress) * 31) + this.progressLabel.hashCode()) * 31) + this.tiers.hashCode();
    }

    public String toString() {
        return "BonusProgram(kind=" + this.kind + ", title=" + this.title + ", enabled=" + this.enabled + ", progress=" + this.progress + ", progressLabel=" + this.progressLabel + ", tiers=" + this.tiers + ")";
    }
}
