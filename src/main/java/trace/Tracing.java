package trace;

import android.os.Trace;

/** Trace sections. */
public final class Tracing {
    private Tracing() {
    }

    public static void beginSection(String name) {
        Trace.beginSection(name);
    }

    public static void endSection() {
        Trace.endSection();
    }
}
