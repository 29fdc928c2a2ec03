package app.logging;

/** One event as it is logged. */
public class LoggedEvent {
    public final Object event;

    public LoggedEvent(Object event) {
        this.event = event;
    }
}
