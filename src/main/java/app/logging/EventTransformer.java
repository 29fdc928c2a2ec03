package app.logging;

/** Turns a log event into what its transport sends; kind picks the form. */
public class EventTransformer {
    public final int kind;

    public EventTransformer(int kind) {
        this.kind = kind;
    }
}
