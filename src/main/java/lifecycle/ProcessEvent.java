package lifecycle;

/** The lifecycle events the process owner sends when the app goes to the background. */
public enum ProcessEvent {
    ON_PAUSE,
    ON_STOP
}
