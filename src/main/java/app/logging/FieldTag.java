package app.logging;

/** The numeric tag a log event field is written under. */
public final class FieldTag {
    public final int tag;

    public FieldTag(int tag) {
        this.tag = tag;
    }
}
