package androidx.lifecycle;

/** The lifecycle events the process owner sends when the app goes to the background. */
public enum l_2 {
    ON_PAUSE,
    ON_STOP
}
