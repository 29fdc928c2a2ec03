package trace;

/** The trace level in force. */
public final class TraceFlags {
    public static int level;

    private TraceFlags() {
    }
}
